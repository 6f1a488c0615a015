/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

import standin.StandIn;

/**
 * One native ad: a single image with a title. The app draws it; once bound to a container it is
 * reported exposed, and a tap on one of the click views is reported as a click.
 */
public class NativeUnifiedADData {
    private final Context context;
    private NativeADEventListener listener;
    private boolean exposed;
    private boolean destroyed;

    NativeUnifiedADData(Context context) {
        this.context = context;
    }

    public int getAdPatternType() {
        return GdtStandInAd.PATTERN_IMAGE;
    }

    public String getImgUrl() {
        return GdtStandInAd.image(context);
    }

    public List<String> getImgList() {
        return GdtStandInAd.images(context);
    }

    public String getTitle() {
        return GdtStandInAd.TITLE;
    }

    public String getDesc() {
        return GdtStandInAd.DESC;
    }

    public String getIconUrl() {
        return GdtStandInAd.image(context);
    }

    public int getPictureWidth() {
        return GdtStandInAd.WIDTH;
    }

    public int getPictureHeight() {
        return GdtStandInAd.HEIGHT;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !destroyed) {
                            listener.onADClicked();
                        }
                    }
                });
            }
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !exposed && !destroyed) {
                    exposed = true;
                    listener.onADExposed();
                }
            }
        });
    }

    /** The stand-in has no video; the media view shows the creative. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
        mediaView.removeAllViews();
        mediaView.addView(StandIn.creative(mediaView.getContext(), StandIn.WORD, GdtStandInAd.COLOR),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The creative is static: nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
