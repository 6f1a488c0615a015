/*
 * Loads and shows Kuaishou reward video ads. loadRewardVideos sends one request per KsAdData and
 * counts every answer, success or error, in a shared counter, and once the count reaches the list
 * size the listener gets a map from ad title to the first loaded ad. showRewardVideo then plays
 * one of those ads while KsRewardInteractionListener turns playback events into tracking events
 * and KsAdEventListener calls.
 */
package com.dratetia.support.ad.ks.data

import android.app.Activity
import android.content.Context
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.ks.data.listener.KsAdEventListener
import com.dratetia.support.ad.ks.data.listener.KsRewardVideoCallback
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clutils.utils.AndroidUtils
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsRewardVideoAd
import com.kwad.sdk.api.KsScene
import kotlin.jvm.internal.Ref

object KsAdManager {
    /**
     * 加载多个激励视频广告
     */
    fun loadRewardVideos(
        context: Context,
        adList: List<KsAdData>,
        listener: KsRewardVideoCallback
    ) {
        // Keys are ad titles in the order answers arrive, not list order; two ads with the same
        // title leave only the later answer.
        val map = LinkedHashMap<String, KsRewardVideoAd>()
        AndroidUtils.getScreenWidth(context)
        AndroidUtils.getScreenHeight(context)
        val total = adList.size
        // 所有请求共用的完成计数
        val count = Ref.IntRef()
        count.element = 0
        // An empty list answers at once with an empty map, because no callback would ever raise
        // the count.
        if (total <= 0) {
            listener.onAdLoaded(map)
            return
        }
        for (ad in adList) {
            AdEventTracker.reportRequestStart(ad)
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "开始请求快手_${ad.adTitle}")
            val scene = KsScene.Builder(ad.posId.toLong()).build()

            // Every callback shares the same counter, map, total and listener. Example: with three
            // ads where one errors and two return ads, the count goes 1, 2, 3 and at 3 the
            // listener gets a map of two entries.
            KsAdSDK.getLoadManager()
                .loadRewardVideoAd(scene, KsLoadCallback(ad, count, map, total, listener))
        }
    }

    /**
     * 展示激励视频广告
     */
    fun showRewardVideo(
        ad: KsRewardVideoAd,
        adData: KsAdData,
        activity: Activity,
        listener: KsAdEventListener
    ) {
        // The interaction listener is set before showing, so events from the start of playback
        // reach it.
        ad.setRewardAdInteractionListener(KsRewardInteractionListener(adData, activity, listener))
        ad.showRewardVideoAd(activity, null)
    }

    private class KsLoadCallback internal constructor(
        private val adData: KsAdData,
        private val count: Ref.IntRef,
        private val map: LinkedHashMap<String, KsRewardVideoAd>,
        private val total: Int,
        private val listener: KsRewardVideoCallback
    ) : KsLoadManager.RewardVideoAdListener {

        override fun onError(i: Int, msg: String) {
            AdEventTracker.reportResult(adData, false)
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手返回失败code:${i}_${adData.adTitle}")
            count.element++
            checkAllLoaded()
        }

        override fun onRewardVideoAdLoad(adList: List<KsRewardVideoAd>?) {
            // Only a non-empty result is stored, and only its first ad is kept; every answer counts.
            if (adList != null && adList.isNotEmpty()) {
                AdEventTracker.reportResult(adData, true)
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手返回成功_${adData.adTitle}")
                map[adData.adTitle] = adList[0]
            }
            count.element++
            checkAllLoaded()
        }

        /**
         * Completion depends on the answer count, not the map size, so failed requests still let
         * the batch finish.
         */
        private fun checkAllLoaded() {
            if (count.element >= total) {
                listener.onAdLoaded(map)
            }
        }
    }

    /**
     * A reward video has no AdFrameLayout, so an EmptyAdView built on the activity serves as the
     * container for click and exposure bookkeeping; most events are tracked and passed on to a
     * KsAdEventListener method.
     */
    private class KsRewardInteractionListener internal constructor(
        private val adData: KsAdData,
        private val activity: Activity,
        private val listener: KsAdEventListener
    ) : KsRewardVideoAd.RewardAdInteractionListener {

        override fun onAdClicked() {
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手视频内容点击_${adData.adTitle}")
            adData.clickContainer = EmptyAdView(activity)
            listener.onAdSkip()
        }

        override fun onPageDismiss() {
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手点击关闭_${adData.adTitle}")
            listener.onAdClose()
        }

        override fun onVideoPlayError(errorCode: Int, extra: Int) {
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手播放失败_${adData.adTitle}")
            listener.onAdShow()
        }

        override fun onVideoPlayEnd() {
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手播放成功_${adData.adTitle}")
        }

        override fun onVideoPlayStart() {
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手开始播放_${adData.adTitle}")
            // Exposure is bound when playback starts, not when it ends.
            adData.bindContainer(EmptyAdView(activity))
        }

        override fun onRewardVerify() {
            // Reward verification reaches the listener as onAdClick.
            listener.onAdClick()
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "快手激励播放完成_${adData.adTitle}")
        }
    }
}
