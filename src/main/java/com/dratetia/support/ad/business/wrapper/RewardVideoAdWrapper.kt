/*
 * Loads rewarded-video ads for a comma-separated list of ids through AdManager, then plays them by
 * id through the Pangolin, GDT or Ks SDK, or through a full-screen activity for CLAdData entries.
 * loadAds gives AdManager an AdsLoadCallback. On success, that callback either tries the entries
 * of an AdGroupData one at a time until one loads, or sorts a flat list by type and loads one SDK
 * batch. Either way it reports the loaded keys to the listener as a single comma-joined string.
 * The loaded SDK objects sit in loadedAds and their source data in adsById. Both maps are shared
 * by the load path and playAd, so playAd can only find an id after a load has stored it.
 */
package com.dratetia.support.ad.business.wrapper

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.business.listener.AdBusinessCallback
import com.dratetia.support.ad.business.listener.AdPlayCallback
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.data.GDTRewardVideoLoader
import com.dratetia.support.ad.gdt.listener.GdtAdInteractionListener
import com.dratetia.support.ad.gdt.listener.GdtAdLoadListener
import com.dratetia.support.ad.ks.data.KsAdData
import com.dratetia.support.ad.ks.data.KsAdManager
import com.dratetia.support.ad.ks.data.listener.KsAdEventListener
import com.dratetia.support.ad.ks.data.listener.KsRewardVideoCallback
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.pangolin.callback.PangolinAdEventListener
import com.dratetia.support.ad.pangolin.callback.PangolinRewardVideoCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity
import com.dratetia.support.clutils.utils.AppStateUtils
import com.kwad.sdk.api.KsRewardVideoAd

/**
 * Holds the activity that every SDK load and show call uses. All load callbacks skip their work
 * once AppStateUtils reports this activity as destroyed.
 */
class MixedRewardVideoPlayWrapper(private val activity: Activity) {

    /**
     * One instance is made per loadAds call. It keeps the raw ids string for tracking and the
     * caller's listener, which receives either onSuccess with the loaded keys or onError with a
     * numeric code.
     */
    inner class AdsLoadCallback(
        private val ids: String,
        private val listener: AdBusinessCallback
    ) : AdLoadCallback {

        override fun onLoadStart() {
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "返回zoneList为空"
            )
            listener.onError(1)
        }


        /**
         * Starts a fresh load state by emptying loadedAds and resetting adIndex. It then takes one
         * of two paths: a sequential fallback through an AdGroupData, or a single batch load for
         * one SDK.
         */
        override fun onLoadSuccess(ad: List<AdData>) {
            // If the activity is already destroyed, only a tracking event is sent and the listener
            // receives no call.
            if (!AppStateUtils.isDestroyed(activity)) {
                loadedAds.clear()
                adIndex = 0
                // Only the first element decides the path. When it is an AdGroupData, its ads are
                // tried in order, and checkResults runs after the first ad that loads or after the
                // list runs out.
                if (ad[0] is AdGroupData) {
                    val adGroup = ad[0] as AdGroupData
                    adGroup.ads?.let {
                        loadNextAd(it) {
                            checkResults()
                        }
                    }
                } else {
                    // In the flat path, the ads are split into buckets by concrete type. Elements
                    // of any other type are still recorded in adsById but are never loaded.
                    val pAds = mutableListOf<PangolinAdData>()
                    val gdtAds = mutableListOf<GDTAdData>()
                    val ksAds = mutableListOf<KsAdData>()
                    val clAds = mutableListOf<CLAdData>()
                    for (a in ad) {
                        if (a is PangolinAdData) {
                            pAds.add(a)
                        } else if (a is GDTAdData) {
                            gdtAds.add(a)
                        } else if (a is KsAdData) {
                            ksAds.add(a)
                        } else if (a is CLAdData) {
                            EventTracker.trackEvent(
                                AdManager.config.context,
                                "bu_video_ads",
                                "返回sdkType不对_${a.adTitle}"
                            )
                            clAds.add(a)
                        }
                        // adsById is keyed by adTitle. playAd later uses it to find the
                        // PangolinAdData or KsAdData that matches a loaded SDK object.
                        adsById[a.adTitle] = a
                    }
                    // CLAdData needs no SDK load, so these entries count as loaded right away and
                    // appear in checkResults together with whatever the SDK batch returns.
                    for (clData in clAds) {
                        loadedAds[clData.adTitle] =
                            clData

                    }
                    // This only records a tracking event; the flow continues below and ends in
                    // checkResults, where any CL ads can still give a success.
                    if (pAds.isEmpty() && gdtAds.isEmpty() && ksAds.isEmpty()) {
                        EventTracker.trackEvent(
                            AdManager.config.context,
                            "bu_video_ads",
                            "车轮返回sdkItem为空_$ids"
                        )
                    }
                    // Only one SDK batch is loaded, chosen in the priority order Pangolin, then
                    // GDT, then Ks. For example, a list with two Pangolin ads and one GDT ad loads
                    // only the two Pangolin ads.
                    if (pAds.isNotEmpty()) {
                        PangolinAdLoader.loadRewardVideoAds(activity, pAds,
                            object : PangolinRewardVideoCallback {
                                override fun onAdLoaded(ads: Map<String, TTRewardVideoAd>) {
                                    if (!AppStateUtils.isDestroyed(activity)) {
                                        if (ads.isNotEmpty()) {
                                            loadedAds.putAll(ads)
                                        }
                                        checkResults()
                                    }
                                }
                            })
                    } else if (gdtAds.isNotEmpty()) {
                        gdtWrapper.loadAds(
                            activity, gdtAds, object : GdtAdLoadListener {
                                override fun onAdLoaded(ads: List<GDTAdData>) {
                                    if (!AppStateUtils.isDestroyed(activity)) {
                                        if (ads.isNotEmpty()) {
                                            ads.forEach { adData ->
                                                loadedAds[adData.adTitle] = adData
                                            }
                                        }
                                        checkResults()
                                    }
                                }
                            })
                    } else if (ksAds.isNotEmpty()) {
                        KsAdManager.loadRewardVideos(
                            activity, ksAds, object : KsRewardVideoCallback {
                                override fun onAdLoaded(ads: Map<String, KsRewardVideoAd>) {
                                    if (!AppStateUtils.isDestroyed(activity)) {
                                        if (ads.isNotEmpty()) {
                                            loadedAds.putAll(ads)
                                        }
                                        checkResults()
                                    }
                                }
                            })
                    } else {
                        // No SDK ads, so the result depends only on the CL entries already put in
                        // loadedAds.
                        checkResults()
                    }
                }

            } else {
                EventTracker.trackEvent(AdManager.config.context, "bu_video_ads", "check失败_Activity已销毁")
            }
        }

        /**
         * A failed AdManager load is reported to the listener as error code 0.
         */
        override fun onLoadFailed(
            zoneIds: Array<String>,
            message: String?,
            error: Throwable?
        ) {
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "返回zoneList为空"
            )
            listener.onError(0)
        }

        /**
         * Builds the success string from every key in loadedAds. For example, keys "a" and "b"
         * produce "a,b," and dropping the last character gives "a,b". The order follows HashMap
         * iteration, not the requested order.
         */
        private fun checkResults() {
            val adIds = StringBuilder()
            for ((key, _) in loadedAds) {
                adIds.append(key).append(",")
            }
            // An empty builder means no ad was loaded of any type, and that case goes to error
            // code 2.
            if (adIds.isNotEmpty()) {
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "bu_video_ads",
                    "成功返回zoneList"
                )
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "bu_video_ads",
                    "check成功_${adIds.substring(0, adIds.length - 1)}"
                )
                listener.onSuccess(adIds.substring(0, adIds.length - 1))
            } else {
                EventTracker.trackEvent(
                    AdManager.config.context,
                    "bu_video_ads",
                    "返回zoneList为空"
                )
                listener.onError(2)
            }
        }
    }

    companion object

    /**
     * Maps the id used by playAd to a loaded object: a TTRewardVideoAd, a KsRewardVideoAd, a
     * GDTAdData or a CLAdData. Only onLoadSuccess clears it, so its contents are replaced on each
     * successful load.
     */
    private val loadedAds = HashMap<String, Any>()

    /**
     * Nothing ever clears this map, so entries from earlier loads stay in it.
     */
    private val adsById = HashMap<String, AdData>() // AdData ID -> AdData

    /**
     * Created on first use and then shared between GDT loading and GDT showing, so the same loader
     * instance shows the ads it loaded.
     */
    private val gdtWrapper by lazy { GDTRewardVideoLoader() }


    /**
     * Cursor into the current AdGroupData list. loadNextAd advances it, and onLoadSuccess must
     * reset it to 0 before a new group walk.
     */
    private var adIndex = 0

    /**
     * Starts at -1, which playAd treats as "not set", so CLAdData ads do not open until
     * setRequestCode has been given a value of zero or more.
     */
    private var requestCode = -1

    /**
     * 广告跳转activity时会用到的requestCode
     */
    @Suppress("unused")
    fun setRequestCode(requestCode: Int) {
        // Negative values are rejected and the previous requestCode is kept.
        if (requestCode < 0) {
            Log.e("", "requestCode should than 0")
            return
        }
        this.requestCode = requestCode
    }

    /**
     * Starts a load. An empty ids string is reported at once as error code 3; otherwise the ids
     * are split on commas and requested from AdManager with a network-only strategy.
     */
    @Suppress("unused")
    fun loadAds(ids: String, listener: AdBusinessCallback) {
        EventTracker.trackEvent(AdManager.config.context, "bu_video_ads", "开始check_$ids")
        if (TextUtils.isEmpty(ids)) {
            Log.e("", "adId is Empty")
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "check请求zoneList为空"
            )
            listener.onError(3)
            return
        }
        val split = ids.split(",").toTypedArray()
        if (split.isEmpty()) {
            Log.e("", "adId is Empty")
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "check请求zoneList为空"
            )
            listener.onError(3)
            return
        }

        AdManager.loadAds(
            split,
            AdsLoadCallback(ids, listener),
            AdLoadStrategy.NetworkOnly,
            true
        )
    }

    /**
     * Tries adList[adIndex]. On an empty SDK result it calls itself again with the next index, and
     * it calls callback after the first success or once the index passes the end. The shared
     * adIndex keeps its position across these asynchronous calls.
     */
    private fun loadNextAd(adList: List<AdData>, callback: (() -> Unit)?) {
        if (adIndex >= adList.size) {
            callback?.invoke()
            return
        }
        val ad = adList[adIndex]
        // The index is advanced before the async load starts, so the retry on failure sees the
        // next entry and never retries the same one.
        adIndex++
        if (ad is PangolinAdData) {
            PangolinAdLoader.loadRewardVideoAds(activity, listOf(ad!!),
                object : PangolinRewardVideoCallback {
                    override fun onAdLoaded(ads: Map<String, TTRewardVideoAd>) {
                        if (!AppStateUtils.isDestroyed(activity)) {
                            if (ads.isNotEmpty()) {
                                loadedAds.putAll(ads)
                                // The data is stored only on success, so adsById holds just the
                                // group entry that actually loaded.
                                adsById[ad.adTitle] = ad
                                callback?.invoke()
                            } else {
                                // 加载失败，继续加载下一个
                                loadNextAd(adList, callback)
                            }
                        }
                    }
                })
        } else if (ad is GDTAdData) {
            gdtWrapper.loadAds(activity, listOf(ad!!), object : GdtAdLoadListener {
                override fun onAdLoaded(ads: List<GDTAdData>) {
                    if (!AppStateUtils.isDestroyed(activity)) {
                        if (ads.isNotEmpty()) {
                            ads.forEach { adData ->
                                loadedAds[adData.adTitle] = adData
                            }
                            adsById[ad.adTitle] = ad
                            callback?.invoke()
                        } else {
                            // 加载失败，继续加载下一个
                            loadNextAd(adList, callback)
                        }
                    }
                }
            })
        } else if (ad is KsAdData) {
            KsAdManager.loadRewardVideos(activity, listOf(ad!!), object : KsRewardVideoCallback {
                override fun onAdLoaded(ads: Map<String, KsRewardVideoAd>) {
                    if (!AppStateUtils.isDestroyed(activity)) {
                        if (ads.isNotEmpty()) {
                            loadedAds.putAll(ads)
                            adsById[ad.adTitle] = ad
                            callback?.invoke()
                        } else {
                            // 加载失败，继续加载下一个
                            loadNextAd(adList, callback)
                        }
                    }
                }
            })
        } else if (ad is CLAdData) {
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "返回sdkType不对_${ad.adTitle}"
            )
            // CLAdData needs no SDK load, so it is stored as loaded and ends the walk at once.
            loadedAds[ad.adTitle] = ad
            adsById[ad.adTitle] = ad
            callback?.invoke()
        }
    }

    /**
     * Plays a previously loaded ad by id and picks the SDK from the runtime type of the stored
     * object. For Pangolin and Ks, adsById must also hold the matching data type under the same
     * id, or nothing is shown.
     */
    @Suppress("CanBeVal")
    fun playAd(id: String, listener: AdPlayCallback) {
        EventTracker.trackEvent(
            AdManager.config.context,
            "bu_video_ads",
            "开始play_$id"
        )
        if (loadedAds.containsKey(id)) {
            val ad = loadedAds[id]
            // GDT keeps the GDTAdData itself as the loaded object and passes it back to the same
            // gdtWrapper. Exposure is tracked as success and reported as onReward.
            if (ad is GDTAdData) {
                gdtWrapper.showAd(ad, activity, object : GdtAdInteractionListener {
                    override fun onAdError(message: String) {
                        listener.onError()
                    }

                    override fun onAdExposed() {
                        EventTracker.trackEvent(
                            AdManager.config.context,
                            "bu_video_ads",
                            "play成功_$id"
                        )
                        listener.onReward()
                    }

                    override fun onAdClicked() {
                        listener.onClick()
                    }

                    override fun onAdClosed() {
                        listener.onClose()
                    }
                })
            } else if (ad is CLAdData) {
                // This branch only opens the activity when setRequestCode has set a value; with
                // the default -1, nothing is shown and the listener receives no call.
                if (requestCode >= 0) {
                    EventTracker.trackEvent(
                        AdManager.config.context,
                        "bu_video_ads",
                        "非SDK广告_播放"
                    )
                    FullScreenVideoActivity.start(activity, ad, requestCode)
                }
            } else if (ad is TTRewardVideoAd && adsById[id] is PangolinAdData) {
                PangolinAdLoader.showRewardVideo(
                    ad,
                    adsById[id] as PangolinAdData,
                    activity,
                    object : PangolinAdEventListener {
                        override fun onAdShow() {
                            listener.onError()
                        }

                        override fun onAdClick() {
                            EventTracker.trackEvent(
                                AdManager.config.context,
                                "bu_video_ads",
                                "play成功_$id"
                            )
                            listener.onReward()
                        }

                        override fun onAdSkip() {
                            listener.onClick()
                        }

                        override fun onAdClose() {
                            listener.onClose()
                        }
                    })
            } else if (ad is KsRewardVideoAd && adsById[id] is KsAdData) {
                KsAdManager.showRewardVideo(
                    ad,
                    adsById[id] as KsAdData,
                    activity,
                    object : KsAdEventListener {
                        override fun onAdShow() {
                            listener.onError()
                        }

                        override fun onAdClick() {
                            EventTracker.trackEvent(
                                AdManager.config.context,
                                "bu_video_ads",
                                "play成功_$id"
                            )
                            listener.onReward()
                        }

                        override fun onAdSkip() {
                            listener.onClick()
                        }

                        override fun onAdClose() {
                            listener.onClose()
                        }
                    }
                )
            }
        } else {
            // For an unknown id, only a tracking event is sent; the listener receives no callback.
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_video_ads",
                "play请求id不在ads列表中"
            )
        }
    }
}
