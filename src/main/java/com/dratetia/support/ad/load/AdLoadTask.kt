/*
 * Fetches ads for a batch of ids on a worker thread and reports one outcome to its observer on the
 * main thread. run sends the request, records analytics events, stores usable ads in AdDataCache,
 * then posts success, failure or start. Afterwards it calls completeAction so the manager can drop
 * the task; the observer is nulled after delivery or by clearObserver, and a null observer
 * silences the result.
 */
package com.dratetia.support.ad.load

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.api.AdApi
import com.dratetia.support.ad.cache.ResourceManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdDataCache
import com.dratetia.support.ad.data.AdDataResolver
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.data.AdPlaceholderData
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.utils.AdPreferences
import com.dratetia.support.ad.utils.LogUtil
import com.dratetia.support.ad.utils.getMainHandler
import com.dratetia.support.ad.utils.joinToDotString

class AdLoadTask(
    private val ids: Array<String>,
    private val cache: Boolean,
    private val network: Boolean,
    /**
     * 回调会置空，及时清理内存
     */
    var observer: AdLoadCallback?,
    private val completeAction: (AdLoadTask) -> Unit,
) : Runnable {

    private val resultStore = AdDataResolver()

    fun clearObserver() {
        observer = null
    }

    override fun run() {
        // ids[0] is read here and in the events, outside the try, so ids must be non-empty.
        LogUtil.debug("startLoadAd: ${ids[0]}")
        val result = arrayListOf<AdData>()
        val misses = arrayListOf<String>()

        try {
            val cached = ResourceManager.getCachedIds(*ids)
            EventTracker.trackEvent(
                AdManager.config.context,
                "ads_dratetia_event",
                "请求示例服务端_${ids[0]}",
            )
            val timestamp = System.currentTimeMillis()
            // The request blocks this worker thread until the body is read.
            val response = AdApi.requestAds(ids.joinToDotString(), cached, cache, network).execute().body()
            // A non-zero code is only tracked; any data in the same response is still processed.
            if (response != null && response.code != 0) {
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "ads_dratetia_event",
                    "返回错误code:${response.code}_${ids[0]}",
                )
            }

            val data = response?.data
            if (data != null && data.isNotEmpty()) {
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "ads_dratetia_event",
                    "返回成功_${ids[0]}_${AdEventTracker.toBucket(EventTracker.elapsedSeconds(timestamp))}",
                )

                // 预下载资源
                response?.oob?.preload?.let {
                    ResourceManager.downloadResources(it)
                }
                // 客户端记录后端的cookie
                response?.oob?.cookie?.let {
                    AdPreferences.cookie = it
                }

                val collection = data.entries
                for ((key, value) in collection) {
                    // 下发的广告为空
                    if (value == null) {
                        // A null entry counts as neither a result nor a miss.
                        continue
                    }
                    // 根据类型解析数据，并过滤条件不匹配的广告
                    val list = resultStore.resolve(key, value)
                    // 没有下发可用的广告
                    if (list.isEmpty()) {
                        misses.add(key)
                        continue
                    }
                    // 单个广告
                    if (list.size == 1 && list[0] !is AdPlaceholderData) {
                        AdDataCache.putAd(key, list[0] as AdData)
                        result.add(list[0])
                        continue
                    }
                    // 广告集合
                    if (list.size > 1) {
                        // A group caches only its first ad under the key, while the whole list is
                        // delivered as one AdGroupData.
                        AdDataCache.putAd(key, list[0] as AdData)
                        val group = AdGroupData(list)
                        group.groupTitle = (list[0] as AdData).adTitle
                        result.add(group)
                        continue
                    }
                }
            } else {
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "ads_dratetia_event",
                    "返回数据结构不对_${ids[0]}",
                )
            }
        } catch (e: Exception) {
            // Whatever was collected before the exception is still delivered below.
            LogUtil.error("", e)
        }

        // 推送结果
        if (result.isNotEmpty()) {
            getMainHandler().post {
                // observer is read when the post runs on the main thread, so a clearObserver in
                // between drops the result.
                observer?.onLoadSuccess(result)
                observer = null
            }
        } else if (misses.isNotEmpty()) {
            getMainHandler().post {
                observer?.onLoadFailed(misses.toTypedArray(), null, null)
                observer = null
            }
        } else {
            getMainHandler().post {
                observer?.onLoadStart()
                observer = null
            }
        }
        // 任务完成，清理内存
        completeAction.invoke(this)
    }
}
