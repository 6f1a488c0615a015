/*
 * Runs an ad item through the fetchers that AdManager supplies, in their order, and collects at
 * most one result per SDK response. Each response is written into the item's sdkResponse before
 * the fetchers run, and the first fetcher to return non-null wins for that response.
 */
package com.dratetia.support.ad.data

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.model.AdItem

class AdDataResolver {
    private val strategies: MutableList<AdFetcher> = ArrayList()

    init {
        // The fetcher list is copied once, when the resolver is built.
        strategies.addAll(AdManager.getResolvers())
    }

    fun resolve(id: String, adInfo: AdItem): List<AdData> {
        //若SDKResponse2为空则填入SDKResponse
        if (adInfo.sdkResponse2.isNullOrEmpty()) {
            adInfo.sdkResponse2 = arrayListOf()
            adInfo.sdkResponse?.let {
                adInfo.sdkResponse2?.add(it)
            }
        }
        val sdkResponse2 = adInfo.sdkResponse2
        val adData = arrayListOf<AdData>()
        // 不是多请求
        if (sdkResponse2.isNullOrEmpty())
            for (strategy in strategies) {
                strategy.fetchAd(id, adInfo)?.let {
                    adData.add(it)
                    return adData
                }
            }
        sdkResponse2?.forEach { sdkResponse ->
            adInfo.sdkResponse = sdkResponse
            for (strategy in strategies) {
                strategy.fetchAd(id, adInfo)?.let {
                    adData.add(it)
                    return@forEach
                }
            }
        }
        return adData
    }
}
