package com.dratetia.support.ad.data;

/**
 * Whether an item is an advertisement or plain content (server imgType 1 = NonAd).
 */
public enum AdType {
    Ad, NonAd
}
