/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

/**
 * A splash ad. fetchAndShowIn puts the creative into the container and reports load, present and
 * exposure; it then counts SHOW_MS down (a tick a second) and is dismissed at the end, or at once
 * when the skip view is tapped. A tap on the creative is a click.
 */
public class SplashAD {
    private static final int COLOR = 0xFF1E6FD9;
    private static final long SHOW_MS = 5000;
    private static final long TICK_MS = 1000;
    private final Activity activity;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private long left = SHOW_MS;
    private boolean dismissed;

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (dismissed) {
                return;
            }
            listener.onADTick(left);
            if (left <= 0) {
                dismiss();
            } else {
                left -= TICK_MS;
                StandIn.postDelayed(this, TICK_MS);
            }
        }
    };

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            StandIn.cancel(tick);
            listener.onADDismissed();
        }
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.trim().isEmpty()) {
                    listener.onNoAD(new AdError(4001, "posId is empty"));
                    return;
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                View creative = StandIn.creative(container.getContext(), StandIn.WORD, COLOR);
                creative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.addView(creative, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipView != null) {
                    skipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                listener.onADPresent();
                listener.onADExposure();
                tick.run();
            }
        });
    }
}
