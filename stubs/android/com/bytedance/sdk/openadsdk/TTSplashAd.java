/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import standin.StandIn;

/**
 * A loaded splash ad: its view is the creative. It is reported shown once on screen (attached)
 * and a tap is a click. Unless the app turns the SDK countdown off, it times out after SHOW_MS.
 */
public final class TTSplashAd {
    static final int TYPE = 1;
    private static final long SHOW_MS = 5000;
    private final View splashView;
    private AdInteractionListener listener;
    private boolean countdown = true;
    private boolean shown;

    TTSplashAd(Context context) {
        splashView = StandIn.creative(context, StandIn.WORD, TTAdNative.COLOR);
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, TYPE);
                }
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(splashView, TYPE);
                        }
                    }
                });
                StandIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown && listener != null) {
                            listener.onAdTimeOver();
                        }
                    }
                }, SHOW_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setNotAllowSdkCountdown() {
        countdown = false;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Kept for the interface; the stand-in's ads are no app downloads, so it is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
