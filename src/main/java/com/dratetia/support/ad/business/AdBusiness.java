package com.dratetia.support.ad.business;

/**
 * The callbacks of the reward-video business: loading (AdBusinessCallback), playing
 * (AdPlayCallback) and the app's reward flow around them (RewardListener). Every method has an
 * empty body, so a caller overrides only what it needs.
 */
public final class AdBusiness {

    private AdBusiness() {
    }

    /** Result of loading the reward videos of an id list. */
    public interface AdBusinessCallback {
        /** Ads loaded; ids are the playable keys, comma-joined. */
        default void onSuccess(String ids) {
            onLoaded(ids);
        }

        default void onLoaded(String ids) {
        }

        /** 0 request failed, 1 no ad, 2 nothing could be loaded, 3 empty id list. */
        default void onError(int code) {
        }

        default void onProgress(int progress) {
        }
    }

    /** Events of one reward-video play. */
    public interface AdPlayCallback {
        default void onStart() {
            onAdProgress();
        }

        default void onError() {
            onAdError();
        }

        /** The reward was earned. */
        default void onReward() {
            onAdRewarded();
        }

        default void onClick() {
        }

        default void onClose() {
            onAdClosed();
        }

        default void onAdProgress() {
        }

        default void onAdError() {
        }

        default void onAdRewarded() {
        }

        default void onAdClosed() {
        }
    }

    /**
     * The app's listener around a reward video: load, show, reward and close, plus whether the
     * reward was granted and the server extra that came with it.
     */
    public abstract static class RewardListener {
        private boolean rewarded;
        private String sdkExt;

        public boolean isRewarded() {
            return rewarded;
        }

        public void setRewarded(boolean rewarded) {
            this.rewarded = rewarded;
        }

        public String getSdkExt() {
            return sdkExt;
        }

        public void setSdkExt(String sdkExt) {
            this.sdkExt = sdkExt;
        }

        public void setLoading(boolean loading) {
        }

        public void onProgress(int progress) {
        }

        public void onLoad() {
        }

        public void onStart() {
        }

        public void onShow() {
        }

        public void onShown() {
        }

        public void onClick() {
        }

        public void onReward() {
        }

        public void onRewardGranted() {
        }

        public void onComplete() {
        }

        public void onSuccess() {
        }

        public void onSkipped() {
        }

        public void onClose() {
        }

        public void onClosed() {
        }

        public void onError() {
        }

        public void onError(int code) {
        }

        public void onFail(int code) {
        }

        public void onNoNetwork() {
        }
    }
}
