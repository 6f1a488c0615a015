/*
 * Fixes the map callback's ad type to the SDK's TTRewardVideoAd class.
 */
package com.dratetia.support.ad.pangolin.callback;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public interface PangolinRewardVideoCallback extends PangolinMapCallback<TTRewardVideoAd> {
}
