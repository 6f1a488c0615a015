/*
 * Fixes the load callback's ad type to the KsRewardVideoAd class from com.kwad.sdk.api.
 */
package com.dratetia.support.ad.ks.data.listener;

import com.kwad.sdk.api.KsRewardVideoAd;

public interface KsRewardVideoCallback extends KsAdLoadCallback<KsRewardVideoAd> {
}
