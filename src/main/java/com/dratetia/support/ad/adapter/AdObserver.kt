package com.dratetia.support.ad.adapter

/** Told by an AdAdapter when its ads change. */
interface AdObserver {
    /** @param isSingle 是否单一广告 */
    fun onAdsChanged(isSingle: Boolean)
}
