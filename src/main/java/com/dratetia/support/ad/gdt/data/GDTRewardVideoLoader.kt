/*
 * Loads a batch of rewarded video ads from the GDT SDK, with one RewardVideoAD per entry, and
 * later shows a chosen one on demand. loadAds resets all state and starts every request. It
 * reports loadedAds through the load listener once each distinct adTitle has either loaded or
 * failed. Requests and interaction listeners are both keyed by adTitle. showAd registers the
 * listener that later playback callbacks (reward, click, close, error) are forwarded to. Every SDK
 * callback also logs an analytics event tagged with the title.
 */
package com.dratetia.support.ad.gdt.data

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.gdt.listener.GdtAdInteractionListener
import com.dratetia.support.ad.gdt.listener.GdtAdLoadListener
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.EmptyAdView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

class GDTRewardVideoLoader {
    /**
     * Keyed by adTitle, so a repeated title overwrites the earlier entry and only the last request
     * for that title can be shown.
     */
    private val ads = mutableMapOf<String, RewardVideoAD>()
    /**
     * Filled only by showAd; until then the ?. calls in the SDK callbacks do nothing.
     */
    private val listeners = mutableMapOf<String, GdtAdInteractionListener>()

    /**
     * The same list instance is handed to onAdLoaded, so a caller that keeps it will see it
     * emptied by the next loadAds.
     */
    val loadedAds = mutableListOf<GDTAdData>()

    fun loadAds(
        context: Context,
        adList: List<GDTAdData>,
        listener: GdtAdLoadListener
    ) {
        // Drops every ad and listener from the previous batch, so titles from that batch can no
        // longer be shown or called back.
        ads.clear()
        listeners.clear()
        loadedAds.clear()
        // Completion counts distinct titles: two entries titled A and one titled B give size 2, so
        // the batch is reported once A and B have each finished.
        val size = adList.distinctBy { it.adTitle }.size
        // Only an empty adList reaches this branch, and the empty list is reported at once because
        // no SDK callback will ever fire.
        if (size <= 0) {
            listener.onAdLoaded(loadedAds)
            return
        }
        // completed and finished are captured by every callback of this batch; finished makes sure
        // each title raises completed at most once.
        var completed = 0
        val finished = mutableSetOf<String>()
        adList.forEach { ad ->
            AdEventTracker.reportRequestStart(ad)
            EventTracker.trackEvent(
                AdManager.getConfig().context,
                "bu_video_ads",
                "开始请求广点通_" + ad.adTitle
            )
            val ad3 = RewardVideoAD(
                context, ad.posId,
                object : RewardVideoADListener {
                    override fun onADLoad() {
                        AdEventTracker.reportResult(ad, true)
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通广告数据加载成功_" + ad.adTitle
                        )
                        loadedAds.add(ad)
                        if (finished.add(ad.adTitle)) completed++
                        checkAllLoaded()
                    }

                    override fun onVideoCached() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通视频文件加载成功_" + ad.adTitle
                        )
                    }

                    override fun onADShow() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通视频渲染成功_" + ad.adTitle
                        )
                    }

                    override fun onADExpose() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通广告已曝光_" + ad.adTitle
                        )
                        // Exposure is reported with an EmptyAdView placeholder in place of an
                        // on-screen view, and the click report does the same.
                        ad.reportExposure(EmptyAdView(context))
                    }

                    override fun onReward() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通播放达到激励条件_" + ad.adTitle
                        )
                        // Reaching the reward condition is passed to the caller as onAdExposed
                        // rather than as a separate reward event.
                        listeners[ad.adTitle]?.onAdExposed()
                    }

                    override fun onADClick() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通广告已点击_" + ad.adTitle
                        )
                        ad.reportClick(EmptyAdView(context))
                        listeners[ad.adTitle]?.onAdClicked()
                    }

                    override fun onVideoComplete() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通视频播放结束_" + ad.adTitle
                        )
                    }

                    override fun onADClose() {
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通广告已关闭_" + ad.adTitle
                        )
                        listeners[ad.adTitle]?.onAdClosed()
                    }

                    override fun onError(adError: AdError?) {
                        AdEventTracker.reportResult(ad, false)
                        EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_video_ads",
                            "广点通激励播放失败code:" + adError?.errorCode + "_" + ad.adTitle
                        )
                        // Only error code 6000 gets a second event carrying the SDK's error
                        // message.
                        if (adError != null && adError.errorCode == 6000) {
                            EventTracker.trackEvent(
                                AdManager.getConfig().context,
                                "bu_video_ads",
                                "广点通激励播放失败msg:" + adError.errorMsg + "_" + ad.adTitle
                            )
                        }
                        // The caller's listener receives an empty message, and nothing is called
                        // if showAd has not run for this title.
                        listeners[ad.adTitle]?.onAdError("")
                        // Each title counts once, so an error after a successful load does not
                        // report the loaded ads again.
                        if (finished.add(ad.adTitle)) completed++
                        checkAllLoaded()
                    }

                    // Reports the loaded ads once every request has either loaded or failed.
                    private fun checkAllLoaded() {
                        if (completed >= size) {
                            listener.onAdLoaded(loadedAds)
                        }
                    }
                }, true
            )
            ad3.loadAD()
            ads[ad.adTitle] = ad3
        }
    }

    fun showAd(ad: GDTAdData, activity: Activity, listener: GdtAdInteractionListener) {
        // The lookup is by title, so any GDTAdData with the same adTitle as a loaded entry selects
        // that ad.
        val rewardAd = ads[ad.adTitle]
        if (rewardAd == null) {
            listener.onAdError("未找到对应广告ID")
            return
        }

        // A RewardVideoAD is shown at most once; a new loadAds is needed to show this title again.
        if (rewardAd.hasShown()) {
            listener.onAdError("此条广告已经展示过，请再次请求广告后进行广告展示！")
            return
        }

        // Only show the ad while it is still at least one second away from expiring.
        if (SystemClock.elapsedRealtime() < rewardAd.getExpireTimestamp() - 1000) {
            // With an expire timestamp of 50000, a current elapsedRealtime of 48500 passes (48500
            // < 49000), while 49200 falls through to the expired error.
            rewardAd.showAD(activity)
            // The listener is registered right after showAD and replaces any earlier listener for
            // this title.
            listeners[ad.adTitle] = listener
        } else {
            listener.onAdError("激励视频广告已过期，请再次请求广告后进行广告展示！")
        }
    }
}
