/*
 * Fixes the map callback's ad type to the SDK's TTSplashAd class.
 */
package com.dratetia.support.ad.pangolin.callback;

import com.bytedance.sdk.openadsdk.TTSplashAd;

public interface PangolinSplashCallback extends PangolinMapCallback<TTSplashAd> {
}
