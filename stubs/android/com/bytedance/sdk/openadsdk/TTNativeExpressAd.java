/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import standin.StandIn;

/**
 * An express ad: render() builds the creative at the requested size and reports render success
 * with it; it is reported shown once on screen (attached), and a tap is a click.
 */
public final class TTNativeExpressAd {
    static final int TYPE = 1;
    private final Context context;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, float width, float height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The stand-in creative has no "not interested" menu, so the callback is never called. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void render() {
        final float density = context.getResources().getDisplayMetrics().density;
        final float w = width > 0 ? width : context.getResources().getDisplayMetrics().widthPixels / density;
        final float h = height > 0 ? height : w / 2;
        final View creative = StandIn.creative(context, StandIn.WORD, TTAdNative.COLOR);
        creative.setMinimumHeight((int) (h * density));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, TYPE);
                }
            }
        });
        creative.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                creative.removeOnAttachStateChangeListener(this);
                if (listener != null) {
                    listener.onAdShow(v, TYPE);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view = creative;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && view != null) {
                    listener.onRenderSuccess(view, w, h);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        view = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
