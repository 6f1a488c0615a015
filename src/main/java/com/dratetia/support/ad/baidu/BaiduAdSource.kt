package com.dratetia.support.ad.baidu

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdFetcher
import com.dratetia.support.ad.model.AdItem

/**
 * Resolves the server's Baidu entries into BaiduAdData: sdkId 4, with "appId;slotId" as the
 * supplier's advertId (as GDT's). The zone's title and image go along for the fallback view that
 * BaiduSingleAdItem shows when the feed SDK has no ad.
 */
class BaiduAdSource : AdFetcher {

    override fun fetchAd(id: String, adInfo: AdItem): AdData? {
        val sdkAd = adInfo.sdkResponse
        val advertIds = sdkAd?.supplierAdvert?.advertId?.split(";")
        // Exactly two parts, "a;b"; "a" or "a;b;c" is not a Baidu slot.
        if (sdkAd == null || sdkAd.sdkId != SDK_ID || advertIds == null || advertIds.size != 2) {
            return null
        }
        val showUrls = (adInfo.supplierAdvert?.showUrls ?: listOfNotNull(adInfo.showURL)) +
                sdkAd.supplierAdvert?.showUrls.orEmpty()
        val clickUrls = adInfo.supplierAdvert?.clickUrls.orEmpty() + sdkAd.supplierAdvert?.clickUrls.orEmpty()
        return BaiduAdData(
            id, advertIds[0], advertIds[1], adInfo.title, adInfo.imgURL ?: adInfo.imgUrl,
            adInfo.imgWidth, adInfo.imgHeight, showUrls, clickUrls
        )
    }

    companion object {
        const val SDK_ID = 4
    }
}
