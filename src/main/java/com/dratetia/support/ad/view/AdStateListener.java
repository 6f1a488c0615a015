package com.dratetia.support.ad.view;

import com.dratetia.support.ad.data.AdData;

/**
 * Load and show events of an ad view. Every method has an empty default, so a listener overrides
 * only what it needs. The slot views report loads under their older names (onAdStart, onAdEmpty,
 * onAdResume, onAdHide), which lead to the onLoad* events.
 */
public interface AdStateListener {

    default void onLoadStart() {
    }

    default void onLoadSuccess() {
    }

    /** The server gave no ad. */
    default void onLoadEmpty() {
        onNoAd();
    }

    default void onNoAd() {
    }

    default void onLoadFailed() {
    }

    default void onAdShow(AdData data) {
    }

    default void onAdClick(AdData data) {
    }

    default void onAdClose() {
    }

    /** An SDK ad failed to show after it loaded. */
    default void onAdError() {
    }

    default void onSkipClick() {
    }

    default void onDownloadStarted() {
    }

    default void onAdStart() {
        onLoadStart();
    }

    /** Sent when ads arrived. */
    default void onAdEmpty() {
        onLoadSuccess();
    }

    /** Sent when the load failed. */
    default void onAdResume() {
        onLoadFailed();
    }

    /** Sent when the server gave no ad. */
    default void onAdHide() {
        onLoadEmpty();
    }
}
