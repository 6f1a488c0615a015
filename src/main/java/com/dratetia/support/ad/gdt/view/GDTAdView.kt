/*
 * Renders one GDT native ad into a host layout. It falls back to a subclass-built default view
 * when the SDK returns no ad, no view is built, or the SDK reports an error. bindView clears the
 * root and starts a one-ad request. On load, subclasses build either a plain view or a video view
 * with its MediaView, and the result is wrapped in a NativeAdContainer, bound to the SDK and added
 * to the root. The loaded ad is kept in nativeAd so the next bind, onResume and onDestroy can
 * reach it.
 */
package com.dratetia.support.ad.gdt.view

import android.view.View
import android.view.ViewGroup
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.provider.ViewBindingRenderer
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

/**
 * Subclasses supply createNativeAdView and createAdView, and must override createMediaAdView to
 * show video ads; without that override every video ad ends in showFallback.
 */
abstract class GDTAdView : ViewBindingRenderer() {

    /**
     * Found by id in bindView and reused by the SDK callbacks and showFallback, so reading it
     * before the first bindView throws.
     */
    protected lateinit var parentView: ViewGroup

    override fun getLayoutId(): Int {
        return itemLayoutId
    }

    /**
     * Records data as currentAd even when it is rejected; only GDT data whose nativeAd is still
     * null is taken by this renderer.
     */
    override fun accepts(data: AdData): Boolean {
        currentAd = data
        return data is GDTAdData && data.nativeAd == null
    }

    override fun bindView(container: AdFrameLayout, root: View, data: AdData) {
        val gdtAdData = data as GDTAdData

        // Destroys the ad left from a previous bind, so it is released before nativeAd is
        // overwritten by the new load.
        nativeAd?.destroy()
        // The layout from getLayoutId must contain this id; every view this renderer shows, native
        // or fallback, goes into it.
        parentView = root.findViewById(R.id.clad_gdt_single_ad_item_root)

        // Clears the previous bind's content, so the root stays empty until onADLoaded or
        // showFallback fills it.
        parentView.removeAllViews()
        AdEventTracker.reportRequestStart(data)
        EventTracker.trackEvent(
            AdManager.config.context,
            "ads_sdk_event",
            "广点通开始请求_" + data.adTitle
        )
        // Each outcome of the request ends in one of the listener's branches: either the built ad
        // view is attached or showFallback runs.
        val unifiedAd = NativeUnifiedAD(
            container.context, gdtAdData.posId,
            object : NativeADUnifiedListener {
                override fun onADLoaded(adList: MutableList<NativeUnifiedADData>?) {
                    // Only the first ad of the list is used; a null or empty list goes to
                    // showFallback.
                    val ad = adList?.getOrNull(0)
                    if (ad != null) {
                        nativeAd = ad
                        var mediaView: MediaView? = null
                        val nativeAdContainer = NativeAdContainer(container.context)
                        val adView: View?
                        // 2为视频广告
                        if (ad.adPatternType == 2) {
                            // The default createMediaAdView returns null, which leaves adView null
                            // and sends the video ad to showFallback.
                            val inflateInlineView: Pair<MediaView?, View>? =
                                createMediaAdView(container, nativeAdContainer, ad)
                            mediaView = inflateInlineView?.first
                            adView = inflateInlineView?.second
                        } else {
                            adView = createNativeAdView(container, nativeAdContainer, ad)
                        }
                        // On success, showCallback runs and success is reported before the view is
                        // attached and bound to the SDK.
                        if (adView != null) {
                            val adShown = showCallback
                            if (adShown != null) {
                                adShown()
                            }
                            AdEventTracker.reportResult(data, true)
                            //NativeAdContainer作为最外层布局,真实的广告View被其包含.
                            if (adView.parent != null) {
                                (adView.parent as ViewGroup).removeView(adView)
                            }
                            nativeAdContainer.addView(adView)
                            //注册广告事件监听
                            ad.setNativeAdEventListener(object : NativeADEventListener {
                                // An error after the ad was attached replaces it, since
                                // showFallback clears parentView and so removes the
                                // NativeAdContainer added below.
                                override fun onADError(error: AdError?) {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "ads_sdk_event",
                                        "广点通SDK失败code:" + error?.errorCode + "_" + data.adTitle
                                    )
                                    // For code 6000 the SDK's message is tracked as a second event
                                    // besides the code.
                                    if (error?.errorCode == 6000) {
                                        EventTracker.trackEvent(
                                            AdManager.config.context,
                                            "ads_sdk_event",
                                            "广点通SDK失败msg:" + error.errorMsg + "_" + data.adTitle
                                        )
                                    }
                                    showFallback(container, parentView, gdtAdData)
                                }

                                override fun onADStatusChanged() {
                                }

                                // Exposure and click are reported first to gdtAdData, then to the
                                // container's state listener if one is set.
                                override fun onADExposed() {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "ads_sdk_event",
                                        "广点通_曝光_" + data.adTitle
                                    )
                                    gdtAdData.reportExposure(container)
                                    container.stateListener?.onAdShow(data)
                                }

                                override fun onADClicked() {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "ads_sdk_event",
                                        "广点通_点击_" + data.adTitle
                                    )
                                    gdtAdData.reportClick(container)
                                    container.stateListener?.onAdClick(data)
                                }
                            })
                            //绑定View到SDK对象中
                            ad.bindAdToView(
                                container.context,
                                nativeAdContainer,
                                null,
                                listOf(adView)
                            )
                            //针对视频广告，设置播放器回调
                            if (ad.adPatternType == 2 && mediaView != null) {
                                // Video autoplays muted; the GDTMediaListener passed here ignores
                                // every player event.
                                ad.bindMediaView(
                                    mediaView,
                                    VideoOption.Builder().setAutoPlayMuted(true)
                                        .setAutoPlayPolicy(1).build(),
                                    GDTMediaListener()
                                )
                            }
                            // The wrapper, not adView itself, goes into parentView, because the
                            // SDK was bound to nativeAdContainer.
                            parentView.addView(nativeAdContainer)
                            if (container.stateListener is SimpleAdStateListener) {
                                (container.stateListener as SimpleAdStateListener).onDefaultViewShow()
                            }
                        } else {
                            showFallback(container, parentView, gdtAdData)
                        }
                    } else {
                        showFallback(container, parentView, gdtAdData)
                    }
                }

                override fun onNoAD(error: AdError?) {
                    EventTracker.trackEvent(
                        AdManager.config.context,
                        "ads_sdk_event",
                        "广点通SDK失败code:" + error?.errorCode + "_" + data.adTitle
                    )
                    showFallback(container, parentView, gdtAdData)
                }

            })
        // Called only after the listener is in place; loadData(1) asks for one ad, and onADLoaded
        // uses only the first.
        unifiedAd.setVideoPlayPolicy(1)
        unifiedAd.loadData(1)
    }

    /**
     * Set in onADLoaded; bindView, onResume and onDestroy act on it, and it keeps its value after
     * destroy until the next load replaces it.
     */
    protected var nativeAd: NativeUnifiedADData? = null

    /** The advertiser's name as the SDK gives it. */
    protected fun getAdvertiserName(ad: NativeUnifiedADData): String? = ad.title

    abstract fun createNativeAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): View?

    open fun createMediaAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: NativeUnifiedADData
    ): Pair<MediaView?, View>? {
        // Returns no video view by default; an override returns the MediaView to bind (may be
        // null) and the view to show.
        return null
    }

    /**
     * Builds the default view shown by showFallback; the returned view is detached from any old
     * parent before it is added.
     */
    abstract fun createAdView(
        container: AdFrameLayout,
        parent: ViewGroup,
        ad: GDTAdData
    ): View

    /**
     * Reports the failure, then either hands off entirely to fallbackCallback or replaces parent's
     * content with the view from createAdView.
     */
    fun showFallback(container: AdFrameLayout, parent: ViewGroup, gdtAdData: GDTAdData) {
        EventTracker.trackEvent(
            AdManager.config.context,
            "ads_sdk_event",
            "广点通SDK返回失败_" + gdtAdData.adTitle
        )
        AdEventTracker.reportResult(gdtAdData, false)
        // When fallbackCallback is set, nothing below runs: showCallback, the close listener,
        // onAdShow and the default view are all skipped.
        fallbackCallback?.let {
            it()
            return
        }
        showCallback?.invoke()
        // The container becomes the close listener before the view is built, so closing the
        // default ad reaches the container.
        gdtAdData.adCloseListener = container
        container.stateListener?.onAdShow(gdtAdData)
        val adView = createAdView(container, parent, gdtAdData)
        adView.parent?.let {
            (it as ViewGroup).removeView(adView)
        }
        // Clears parent after detaching adView, so only the default view remains even if a native
        // ad had been shown.
        parent.removeAllViews()
        parent.addView(adView)
        if (container.stateListener is SimpleAdStateListener) {
            (container.stateListener as SimpleAdStateListener).onDefaultViewShow()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards resume to the loaded SDK ad, if there is one.
        nativeAd?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }

    private var currentAd: AdData? = null

    private val itemLayoutId: Int = R.layout.clad_gdt_unified_single_ad_item
}
