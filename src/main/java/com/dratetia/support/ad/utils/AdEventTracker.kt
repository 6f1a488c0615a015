/*
 * Sends ad request start and result events to EventTracker under "ads_sdk_event", labelled by the
 * network found from CLAdData.provider() and by the ad title. reportRequestStart stores a start
 * time in a shared map, keyed by the AdData's hash code. reportResult looks that time up, removes
 * it, and turns the elapsed time into a seconds bucket that it appends to the label. For the same
 * object, reportResult must come after reportRequestStart; otherwise only the bare title is
 * reported.
 */
package com.dratetia.support.ad.utils

import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData

object AdEventTracker {

    /**
     *  同类型数据的开始时间；
     */
    private val startTimes = mutableMapOf<String, String>()

    /**
     * 上报开始时间埋点：
     * 在这个接口调用，以区分事件发生的不同阶段
     */
    fun reportRequestStart(provider: AdData) {
        // Only CLAdData gets a start event, but every provider still gets a timestamp at the end.
        if (provider is CLAdData) {
            // The provider string is compared separately against each network value; a value that
            // matches none sends no start event.
            if (provider.provider() == "current_gdt_view") {
                EventTracker.trackEvent(
                    com.dratetia.support.ad.AdManager.config.application,
                    "ads_sdk_event",
                    provider.adTitle + ""
                )
            }
            if (provider.provider() == "current_pangolin_view") {
                EventTracker.trackEvent(
                    com.dratetia.support.ad.AdManager.config.application,
                    "ads_sdk_event",
                    "头条_准备请求_${provider.adTitle}"
                )
            }
            if (provider.provider() == "current_ks_view") {
                EventTracker.trackEvent(
                    com.dratetia.support.ad.AdManager.config.application,
                    "ads_sdk_event",
                    "快手_准备请求_${provider.adTitle}"
                )
            }
            if (provider.provider() == "current_baidu_view") {
                EventTracker.trackEvent(
                    com.dratetia.support.ad.AdManager.config.application,
                    "ads_sdk_event",
                    provider.adTitle + ""
                )
            }
        }
        // The key is the hash code as a string, so a second start for an equal-hash object before
        // its result overwrites the earlier time; the time is stored as text and parsed back in
        // reportResult.
        startTimes[provider.hashCode().toString()] = System.currentTimeMillis().toString()
    }

    /**
     * 上报结果埋点：
     */

    fun reportResult(provider: AdData, success: Boolean) {
        // Any exception, such as a failed toLong or a tracker error, is swallowed, so reporting
        // never throws to the caller.
        try {
            val startTimeStr = startTimes[provider.hashCode().toString()]
            // No stored start, either because reportRequestStart was never called or because the
            // result was already reported, sends the title alone with no duration, for any AdData
            // type.
            if (startTimeStr.isNullOrBlank()) {
                EventTracker.trackEvent(
                    com.dratetia.support.ad.AdManager.config.application,
                    "ads_sdk_event",
                    provider.adTitle + ""
                )
                return
            }
            // Removing the entry means a repeated reportResult for the same object falls into the
            // branch above.
            startTimes.remove(provider.hashCode().toString())
            // For example, a start stored 2500 ms ago gives 2.5 s, which maps to bucket 3.
            val dura = toDurationBucket(startTimeStr.toLong())
            // An AdData that is not a CLAdData loses its start entry here but sends no result
            // event.
            if (provider is CLAdData) {
                if (provider.provider() == "current_gdt_view") {
                    if (success) {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "广点通_返回成功_${provider.adTitle}_${dura}"
                        )
                    } else {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            provider.adTitle + "_${dura}"
                        )
                    }
                }
                if (provider.provider() == "current_pangolin_view") {
                    if (success) {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "头条_返回成功_${provider.adTitle}_${dura}"
                        )
                    } else {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "头条_返回失败_${provider.adTitle}_${dura}"
                        )
                    }
                }
                if (provider.provider() == "current_ks_view") {
                    if (success) {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "快手_返回成功_${provider.adTitle}_${dura}"
                        )
                    } else {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "快手_返回失败_${provider.adTitle}_${dura}"
                        )
                    }
                }
                if (provider.provider() == "current_baidu_view") {
                    if (success) {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            "百度_返回成功_${provider.adTitle}_${dura}"
                        )
                    } else {
                        EventTracker.trackEvent(
                            com.dratetia.support.ad.AdManager.config.application,
                            "ads_sdk_event",
                            provider.adTitle + "_${dura}"
                        )
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun toDurationBucket(startTime: Long): Int {
        val endTime = System.currentTimeMillis()
        // Milliseconds are divided as a float, so fractions survive; a clock that moved backwards
        // gives a negative value, which falls through to bucket 10.
        val seconds = (endTime - startTime) / 1000f
        return toExtendedBucket(seconds)
    }

    private fun toExtendedBucket(seconds: Float): Int {
        // The ranges are closed and tested in order, so each boundary goes to the lower bucket:
        // 1.0 gives 1, 3.0 gives 3, 8.0 gives 8, and 8.001 gives 10.
        return when {
            seconds in 0.0..1.0 -> 1    // 0-1s统一标记为 '1s内'
            seconds in 1.0..3.0 -> 3     // 0-3s统一标记为 '3s内'
            seconds in 3.0..8.0 -> 8     // 0-8s统一标记为 '8s内'
            else -> 10                  // 超过8秒及以上统一标记为 '10s及以上'
        }
    }

    /**
     * Uses the same closed-range rule with three buckets: 0.5 gives 1, 2.0 gives 3, and 3.5 or any
     * negative value gives 5.
     */
    fun toBucket(seconds: Float): Int {
        return when {
            seconds in 0.0..1.0 -> 1    // 0-1s统一标记为 '1s内'
            seconds in 1.0..3.0 -> 3     // 0-3s统一标记为 '3s内'
            else -> 5                  // 超过3秒及以上统一标记为 '5s及以上'
        }
    }

}
