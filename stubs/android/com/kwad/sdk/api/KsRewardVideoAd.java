/* Stand-in for the Kuaishou ad and content SDK (com.kwad.sdk), which no registry serves: called members only; it serves plain placeholder content of its own and reports through the callbacks the app registers, on the main Looper. */
package com.kwad.sdk.api;

import android.app.Activity;

import standin.StandIn;

/** A loaded reward video; showRewardVideoAd plays the stand-in video (see StandIn.playReward). */
public final class KsRewardVideoAd {
    private RewardAdInteractionListener listener;

    KsRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** config: play options; the stand-in takes none (the app passes null). */
    public void showRewardVideoAd(Activity activity, Object config) {
        StandIn.playReward(activity, KsAdSDK.COLOR, new StandIn.RewardEvents() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onVideoPlayStart();
                }
            }

            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onReward() {
                if (listener != null) {
                    listener.onVideoPlayEnd();
                    listener.onRewardVerify();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onPageDismiss();
                }
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
