/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import standin.StandIn;

/**
 * A reward video for one position id. loadAD reports load and cache; showAD plays the stand-in
 * video (see StandIn.playReward) once, and the loaded ad expires after half an hour.
 */
public class RewardVideoAD {
    private static final int COLOR = 0xFF1E6FD9;
    private static final long LIFETIME_MS = 30 * 60 * 1000L;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.trim().isEmpty()) {
                    listener.onError(new AdError(4001, "posId is empty"));
                    return;
                }
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + LIFETIME_MS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** In SystemClock.elapsedRealtime() time; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD(Activity activity) {
        shown = true;
        StandIn.playReward(activity, COLOR, new StandIn.RewardEvents() {
            @Override
            public void onShow() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void onClick() {
                listener.onADClick();
            }

            @Override
            public void onReward() {
                listener.onVideoComplete();
                listener.onReward();
            }

            @Override
            public void onClose() {
                listener.onADClose();
            }
        });
    }
}
