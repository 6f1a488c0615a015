/*
 * Requests ads from the TTAdSdk ad SDK and hands the results to the app's callbacks as maps from a
 * key to the loaded ad. Each loader builds an AdSlot from a PangolinAdData's codeId and the
 * requested sizes, then creates a TTAdNative and starts one asynchronous request. The loaders pass
 * the map to the listener whether the request succeeds or fails, and the splash loader also does
 * so on timeout; the map is empty when nothing came back. showRewardVideo turns the SDK's playback
 * events into tracking events and PangolinAdEventListener calls. Express ads get a dislike handler
 * only when the context is an Activity.
 */
package com.dratetia.support.ad.pangolin.data

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.pangolin.callback.PangolinAdEventListener
import com.dratetia.support.ad.pangolin.callback.PangolinNativeExpressCallback
import com.dratetia.support.ad.pangolin.callback.PangolinRewardVideoCallback
import com.dratetia.support.ad.pangolin.callback.PangolinSplashCallback
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clutils.utils.AndroidUtils

object PangolinAdLoader {

    /**
     * Registers a dislike handler whose methods do nothing, so a dislike choice has no effect
     * here. It returns without doing anything when the ad or context is null, or when the context
     * is not an Activity, because the call below needs an Activity.
     */
    private fun setDislikeCallback(context: Context?, ad: TTNativeExpressAd?) {
        if (ad == null || context == null || context !is Activity) return
        ad.setDislikeCallback(context, object : TTAdDislike.DislikeInteractionCallback {
            override fun onCancel() { }
            override fun onRefuse() { }
            override fun onSelected(position: Int, value: String) { }
        })
    }

    /**
     * Starts one reward-video request for each entry in adList and calls the listener once, with a
     * map keyed by adTitle. Example: with three entries, where one loads, one errors and one loads
     * null, the listener gets a one-entry map after the third answer. Entries that share an
     * adTitle overwrite each other.
     */
    fun loadRewardVideoAds(context: Context, adList: List<PangolinAdData>, listener: PangolinRewardVideoCallback) {
        // All the per-request listeners below share this map and the counter; checkAndNotify reads
        // both.
        val retMap = mutableMapOf<String, TTRewardVideoAd>()
        val width = AndroidUtils.getScreenWidth(context)
        val height = AndroidUtils.getScreenHeight(context)
        val size = adList.size
        // Counts answered requests, whether they succeeded or failed; it is compared against size
        // to decide when to notify.
        var index = 0
        // With no requests, no callback would ever fire, so the empty map is delivered at once.
        if (size <= 0) {
            listener.onAdLoaded(retMap)
            return
        }
        for (data in adList) {
            AdEventTracker.reportRequestStart(data)
            EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "开始请求头条_${data.adTitle}")
            // Asks for a vertical video, with the screen's width and height as the accepted image
            // size.
            val slot = AdSlot.Builder()
                    .setCodeId(data.codeId)
                    .setUserID("")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .setImageAcceptedSize(width, height)
                    .build()
            val adNative = TTAdSdk.getAdManager().createAdNative(context)
            adNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    ad?.let {
                        AdEventTracker.reportResult(data, true)
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条返回成功_${data.adTitle}")
                        retMap[data.adTitle] = it
                    }
                    // An empty answer counts too, or the listener would never hear back.
                    index++
                    checkAndNotify()
                }

                // A failure advances the count just as a load does, so one failed slot does not
                // hold back the results of the others.
                override fun onError(code: Int, message: String?) {
                    AdEventTracker.reportResult(data, false)
                    EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条返回失败code:${code}_${data.adTitle}")
                    index++
                    checkAndNotify()
                }

                // Nothing happens when caching finishes; the listener has already been told at
                // load time.
                override fun onRewardVideoCached() {

                }

                // Notifies the listener once every requested ad has answered
                private fun checkAndNotify() {
                    // index only grows, so this check first passes when the last of the size
                    // requests has answered.
                    if (index >= size) {
                        listener.onAdLoaded(retMap)
                    }
                }
            })
        }
    }

    /**
     * Sets the interaction listener before calling showRewardVideoAd, so events raised while
     * showing reach it. Each playback event is tracked under the ad's adTitle, and some of them
     * are forwarded to listener.
     */
    fun showRewardVideo(ad: TTRewardVideoAd, adData: PangolinAdData, activity: Activity, listener: PangolinAdEventListener) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条完成上报曝光_${adData.adTitle}")
                // Attaches a placeholder EmptyAdView as this ad's view when the SDK reports that
                // the ad is showing.
                adData.attachAdView(EmptyAdView(activity))
            }

            override fun onAdVideoBarClick() {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条视频内容点击_${adData.adTitle}")
                // Here the placeholder is assigned straight to adView instead of going through
                // attachAdView.
                adData.adView = EmptyAdView(activity)
                listener.onAdSkip()
            }

            override fun onAdClose() {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条点击关闭_${adData.adTitle}")
                listener.onAdClose()
            }

            override fun onVideoComplete() {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条播放成功_${adData.adTitle}")
            }

            override fun onVideoError() {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条播放失败_${adData.adTitle}")
                listener.onAdShow()
            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                // Only a verified reward is passed on to the listener; an unverified one is only
                // tracked.
                if (rewardVerify) {
                    listener.onAdClick()
                    EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条激励播放完成_${adData.adTitle}")
                } else {
                    EventTracker.trackEvent(AdManager.getConfig().context, "bu_video_ads", "头条激励播放未完成_${adData.adTitle}")
                }
            }

            override fun onSkippedVideo() {
            }
        })
        ad.showRewardVideoAd(activity)
    }

    /**
     * Loads one splash ad. The listener always gets a map: codeId to the ad on success, or an
     * empty map on error, on timeout or when the ad is null.
     */
    fun loadSplashAd2(context: Context, data: PangolinAdData, width: Int, height: Int, listener: PangolinSplashCallback) {
        val retMap = mutableMapOf<String, TTSplashAd>()
        val slot = AdSlot.Builder()
                .setCodeId(data.codeId)
                .setImageAcceptedSize(width, height)
                .build()
        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        adNative.loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                listener.onAdLoaded(retMap)
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "头条请求失败code:${code}_${data.adTitle}")
            }

            override fun onSplashAdLoad(ad: TTSplashAd?) {
                ad?.let {
                    // Keyed by codeId, whereas the reward-video map is keyed by adTitle.
                    retMap[data.codeId] = it
                }
                listener.onAdLoaded(retMap)
            }

            override fun onTimeout() {
                listener.onAdLoaded(retMap)
            }
        })
    }

    /**
     * codeId may hold several ids separated by semicolons; only the first is requested and used as
     * the map key. Example: "a;b" requests "a" and stores the result under "a".
     */
    fun loadBannerExpressAd2(context: Context, data: PangolinAdData, expressWidth: Float, expressHeight: Float, listener: PangolinNativeExpressCallback) {
        val retMap = mutableMapOf<String, TTNativeExpressAd>()
        val codeIds = data.codeId.split(";")
        if (codeIds.isEmpty()) return
        val startTime = System.currentTimeMillis()
        // Requests at most one ad, with the caller's express size and a fixed 640x320 image size.
        val slot = AdSlot.Builder()
                .setCodeId(codeIds[0])
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(640, 320)
                .build()
        val adNative = TTAdSdk.getAdManager().createAdNative(context)
        adNative.loadBannerExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {

                // Only the first ad is kept and given the dislike handler; a null or empty list
                // leaves the map empty, and the empty map is still delivered.
                if (ads != null && ads.isNotEmpty()) {
                    retMap[codeIds[0]] = ads[0]
                    setDislikeCallback(context, ads[0])
                }
                listener.onAdLoaded(retMap)
            }

            override fun onError(code: Int, message: String?) {
                EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "头条SDK加载失败code:${code}_${data.adTitle}")
                listener.onAdLoaded(retMap)
            }
        })
    }

    /**
     * Works like the banner loader, but it uses the whole codeId unsplit, loads a native express
     * slot and accepts 100x100 images.
     */
    fun loadNativeExpressAd2(context: Context, data: PangolinAdData, expressWidth: Float, expressHeight: Float, listener: PangolinNativeExpressCallback) {
        val retMap = mutableMapOf<String, TTNativeExpressAd>()
        val slot = AdSlot.Builder()
                .setCodeId(data.codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(100, 100)
                .build()
        val adNative = TTAdSdk.getAdManager().createAdNative(context)

        adNative.loadNativeExpressAd(slot, object : TTAdNative.NativeExpressAdListener {
            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {

                if (ads != null && ads.isNotEmpty()) {
                    retMap[data.codeId] = ads[0]
                    setDislikeCallback(context, ads[0])
                }
                listener.onAdLoaded(retMap)
            }

            // The failure is tracked and then answered with the empty map, so callers see it as no
            // entry for this codeId.
            override fun onError(code: Int, message: String?) {
                EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "头条SDK加载失败code:${code}_${data.adTitle}")
                listener.onAdLoaded(retMap)
            }
        })
    }
}
