package com.dratetia.support.ad.ks.data

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFetcher
import com.dratetia.support.ad.model.AdItem

/**
 * Resolves the server's Kuaishou entries into KsAdData: sdkId 3, with the numeric Kuaishou position
 * id as the supplier's advertId. The reward-video wrapper then loads and plays them through
 * KsAdManager.
 */
class KsAdSource : AdFetcher {

    override fun fetchAd(id: String, adInfo: AdItem): AdData? {
        val sdkAd = adInfo.sdkResponse
        val posId = sdkAd?.supplierAdvert?.advertId
        // KsScene takes the position id as a Long, so an id that is no number is not a slot.
        if (sdkAd == null || sdkAd.sdkId != SDK_ID || posId?.toLongOrNull() == null) {
            return null
        }
        // As for the other SDKs, the zone's show URLs (or showURL) and the SDK supplier's own.
        val showUrls = (adInfo.supplierAdvert?.showUrls ?: listOfNotNull(adInfo.showURL)) +
                sdkAd.supplierAdvert?.showUrls.orEmpty()
        val clickUrls = adInfo.supplierAdvert?.clickUrls.orEmpty() + sdkAd.supplierAdvert?.clickUrls.orEmpty()
        return KsAdData(id, posId, showUrls, clickUrls)
    }

    companion object {
        const val SDK_ID = 3
    }
}
