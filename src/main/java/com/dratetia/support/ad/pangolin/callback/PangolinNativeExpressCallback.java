/*
 * Fixes the map callback's ad type to the SDK's TTNativeExpressAd class.
 */
package com.dratetia.support.ad.pangolin.callback;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

public interface PangolinNativeExpressCallback extends PangolinMapCallback<TTNativeExpressAd> {
}
