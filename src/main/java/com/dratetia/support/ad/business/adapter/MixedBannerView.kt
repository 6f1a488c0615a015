/*
 * Shows one banner ad inside this FrameLayout, chosen by the runtime type of the AdData passed to
 * showAd: a GDT native ad, a Pangolin express ad, or a plain image banner. For an AdGroupData,
 * loadOrdered runs a waterfall. Each entry is loaded through loadAd with a fail callback that
 * moves on to the next entry, and the last entry gets none. All SDK failures end in
 * createFallbackView. While the shared fail field is set, that method invokes it; otherwise it
 * adds an image banner. SDK ad objects loaded here are kept in three lists until destroyAds
 * releases them.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.business.MixedAdBannerView
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.pangolin.callback.PangolinNativeExpressCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.AdBaseViewGroup
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DisplayUtils
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

/**
 * 混合广告banner
 */
open class MixedBannerView(context: Context): FrameLayout(context) {

    /**
     * Replaced by showAd. Its scale sets the Pangolin ad height, and it is cast to AdContainer
     * whenever exposure or click is reported, so any container passed in must also be an
     * AdContainer.
     */
    var adContainer: AdBaseViewGroup = MixedAdBannerView(context)

    /**
     * Width passed to the Pangolin loaders; showAd overwrites it with its width argument before
     * any load starts.
     */
    private var adWidth = DisplayUtils.toDp(context.resources.displayMetrics.widthPixels)

    /**
     * SDK objects are kept only so destroyAds can release them: this list holds multi-code-id
     * Pangolin ads, renderedAds holds single-code-id ones, and gdtAds holds bound GDT data.
     */
    private val pangolinAds = mutableListOf<TTNativeExpressAd>()
    private val renderedAds = mutableListOf<TTNativeExpressAd>()
    private val gdtAds = mutableListOf<NativeUnifiedADData>()
    /**
     * Position of the entry now being tried in the AdGroupData list; only loadOrdered reads or
     * advances it.
     */
    private var orderIndex = 0
    /**
     * Read later by createFallbackView from asynchronous SDK callbacks, so it always belongs to
     * the most recent loadAd call.
     */
    var fail: (() -> Unit)? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Entry point. Groups go to the waterfall; single ads are dispatched here directly, without
     * setting the fail field.
     */
    fun showAd(ad: AdData?, container: AdBaseViewGroup, width: Int) {
        adWidth = width
        adContainer = container
        if (ad is AdGroupData) {
            val ads = ad.ads
            // A null or empty group list skips the waterfall and falls through to the type checks
            // below.
            if (!ads.isNullOrEmpty()) {
                EventTracker.trackEvent(AdManager.config.context, "ads_sdk_event", "SDK广告请求_${ad.adTitle}")
                // Restarts the waterfall at the first entry on every showAd call.
                orderIndex = 0
                loadOrdered(ads)
                return
            }
        }
        // No request event is tracked for an ad keyed as the default view.
        if (ad is CLAdData && ad.key != "current_default_view") {
            EventTracker.trackEvent(AdManager.config.context, "ads_sdk_event", "SDK广告请求_${ad.adTitle}")
        }

        if (ad is GDTAdData) {
            ad.key = "current_gdt_view"
            loadGdt(ad)
        } else if (ad is PangolinAdData) {
            ad.key = "current_pangolin_view"
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_banner_ads",
                "头条banner开始请求_${ad.adTitle}"
            )
            // A semicolon in codeId marks several code ids in one string, which the multi loader
            // handles.
            if (ad.codeId.contains(";")) {
                loadPangolinMulti(ad)
            } else {
                loadPangolin(ad)
            }
        } else if (ad != null) {
            // Any other non-null ad is shown straight away as an image banner, with no icon-URL
            // check and no failure report.
            addBannerView(ad)
        }
    }

    /**
     * For three ads, entry 0 and entry 1 are loaded with a callback that increments orderIndex and
     * recurses, while entry 2 is loaded with null. A failure on the last entry therefore shows
     * that entry's own fallback banner.
     */
    private fun loadOrdered(ads: List<AdData>?) {
        if (ads.isNullOrEmpty()) {
            return
        }
        // Only the last entry is loaded without a fail callback, so only it may end in a visible
        // fallback banner.
        if (orderIndex == ads.size - 1) {
            loadAd(ads[orderIndex], null)
        } else {
            loadAd(ads[orderIndex]) {
                orderIndex++
                loadOrdered(ads)
            }
        }
    }

    private fun loadAd(ad: AdData, fail: (() -> Unit)?) {
        // Set before the load starts, because the SDK listeners below reach createFallbackView
        // later and read this field at that time.
        this.fail = fail
        if (ad is GDTAdData) {
            ad.key = "current_gdt_view"
            loadGdt(ad)
        } else if (ad is PangolinAdData) {
            ad.key = "current_pangolin_view"
            EventTracker.trackEvent(
                AdManager.config.context,
                "bu_banner_ads",
                "头条banner开始请求_${ad.adTitle}"
            )
            if (ad.codeId.contains(";")) {
                loadPangolinMulti(ad)
            } else {
                loadPangolin(ad)
            }
        } else {
            // Non-SDK ads go straight to the fallback path. Inside the waterfall this means a
            // plain ad is skipped unless it is the last entry.
            createFallbackView(ad)
        }
    }

    /**
     * 加载广点通广告
     */
    private fun loadGdt(ad: GDTAdData) {
        var startTime = System.currentTimeMillis()
        // The request start is reported before the SDK call. Every branch below later reports a
        // result or falls back.
        AdEventTracker.reportRequestStart(ad)
        val nativeAd = NativeUnifiedAD(
            context, ad.posId,
            object : NativeADUnifiedListener {
                // Only the first returned item is used, which matches loadData(1).
                override fun onADLoaded(ads: List<NativeUnifiedADData>?) {
                    if (!ads.isNullOrEmpty()) {
                        bindGdtAd(ad, ads[0], startTime) // 绑定广告数据
                    } else {
                        createFallbackView(ad)
                    }
                }

                override fun onNoAD(error: AdError?) {
                    // This callback may arrive off the main thread. createFallbackView adds views,
                    // so the work is posted through this view's handler.
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        handler.post {
                            createFallbackView(ad)
                        }
                    } else {
                        createFallbackView(ad)
                    }
                }
            }
        )
        nativeAd.loadData(1)
    }

    /**
     * 绑定广点通广告
     */
    private fun bindGdtAd(ad: GDTAdData,nativeAdData: NativeUnifiedADData, startTime: Long) {
        // GDT binds events to a NativeAdContainer, so the inflated view is wrapped in one before
        // this FrameLayout receives it.
        val adContainer = NativeAdContainer(context)
        val gdtView = createGdtView(ad, nativeAdData, adContainer, startTime)
        if (gdtView != null) {
            AdEventTracker.reportResult(ad, true)
            // A View that still has a parent cannot be added again, so it is detached first.
            if (gdtView.parent != null) {
                (gdtView.parent as ViewGroup).removeView(gdtView)
            }
            adContainer.addView(gdtView)
            // gdtView is passed as the only clickable view, so GDT reports clicks on the whole
            // inflated layout.
            nativeAdData.bindAdToView(context, adContainer, null, listOf(gdtView))
            nativeAdData.setNativeAdEventListener(object : NativeADEventListener {
                override fun onADExposed() {
                    EventTracker.trackEvent(AdManager.config.context, "bu_banner_ads", "广点通曝光_${ad.adTitle}")
                    // Qualified with this@MixedBannerView because the local val adContainer, the
                    // NativeAdContainer, shadows the field here.
                    ad.reportExposure(this@MixedBannerView.adContainer as AdContainer)
                }

                override fun onADClicked() {
                    EventTracker.trackEvent(AdManager.config.context, "bu_banner_ads", "广点通点击_${ad.adTitle}")
                    ad.reportClick(this@MixedBannerView.adContainer as AdContainer)
                }

                override fun onADError(error: AdError?) {}

                override fun onADStatusChanged() {}
            })
            // Kept so destroyAds can release it; the container is added to this FrameLayout only
            // after binding.
            gdtAds.add(nativeAdData)
            addView(adContainer)
        } else {
            createFallbackView(ad)
        }
    }

    /**
     * 创建广点通广告view
     */
    private fun createGdtView(ad: GDTAdData, nativeAdData: NativeUnifiedADData, container: FrameLayout, startTime: Long) : View? {
        // Pattern types 1 and 4 take imgUrl and type 3 takes the first entry of imgList. Any other
        // type, or a blank URL, yields null, and bindGdtAd then falls back.
        val url: String? = when (nativeAdData.adPatternType) {
            1 -> nativeAdData.imgUrl
            3 -> nativeAdData.imgList.getOrNull(0)
            4 -> nativeAdData.imgUrl
            else -> null
        }
        if (url.isNullOrBlank()) {
            return null
        }
        // Inflated with attachToRoot false; bindGdtAd adds the result to the NativeAdContainer
        // itself.
        val gdtView = LayoutInflater.from(container.context).inflate(
            R.layout.clad_mixed_banner_left_image_right_text, container, false
        )
        val title = gdtView.findViewById<TextView>(R.id.clad_gdt_ad_title)
        title.text = nativeAdData.title
        val text = gdtView.findViewById<TextView>(R.id.clad_gdt_ad_content)
        text.text = nativeAdData.desc
        var imageView = gdtView.findViewById<ImageView>(R.id.clad_gdt_ad_image)
        ImageLoader.load(
            container.context, ImageConfig.ImageConfigBuilder()
                .url(url)
                .into(imageView)
                .build()
        )
        return gdtView
    }


    /**
     * 加载多代码位（";"分隔）的穿山甲广告，只展示第一个代码位
     */
    private fun loadPangolinMulti(ad: PangolinAdData) {
        // split always returns at least one element, so ids[0] exists below. For "a;b", ids is [a,
        // b] and only a is shown.
        val ids = ad.codeId.split(";")
        if (ids.isNullOrEmpty()) {
            return
        }
        AdEventTracker.reportRequestStart(ad)
        // The requested height is adWidth times the container scale: a width of 360 and a scale of
        // 0.25 ask for 90.
        PangolinAdLoader.loadBannerExpressAd2(context,
            ad, adWidth.toFloat(), adWidth * adContainer.scale, object : PangolinNativeExpressCallback {
                override fun onAdLoaded(ads: Map<String, TTNativeExpressAd>) {
                    // Other code ids in the returned map are ignored and never added to
                    // pangolinAds.
                    var ad2 = ads[ids[0]]
                    if (ad2 == null) {
                        createFallbackView(ad)
                    } else {
                        ad2.setExpressInteractionListener(object :
                            TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "bu_banner_ads",
                                    "头条banner点击_${ad.adTitle}"
                                )
                                ad.reportClick(adContainer as AdContainer)
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "bu_banner_ads",
                                    "头条banner曝光_${ad.adTitle}"
                                )
                                ad.reportExposure(adContainer as AdContainer)
                            }

                            override fun onRenderFail(view: View?, message: String?, code: Int) {
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "bu_banner_ads",
                                    "头条banner请求失败code:${code}_${ad.adTitle}"
                                )
                                // Render failures may be delivered off the main thread, so the
                                // fallback is posted to keep view changes on it.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    createFallbackView(ad)
                                } else {
                                    handler.post {
                                        createFallbackView(ad)
                                    }
                                }
                            }

                            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                                AdEventTracker.reportResult(ad, true)
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "bu_banner_ads",
                                    "头条banner数据返回_${ad.adTitle}"
                                )
                                // Unlike loadPangolin, this path adds the rendered view without
                                // checking it for null or zero size.
                                addView(view);
                            }
                        })
                        ad2?.render()
                        // Added after render is requested, so destroyAds releases it whether
                        // rendering succeeds or fails.
                        pangolinAds.add(ad2)
                    }
                }

            })
    }


    /**
     * 加载穿山甲广告
     */
    private fun loadPangolin(ad: PangolinAdData) {
        AdEventTracker.reportRequestStart(ad)
        PangolinAdLoader.loadNativeExpressAd2(context,
            ad, adWidth.toFloat(), adWidth * adContainer.scale, object : PangolinNativeExpressCallback {
                override fun onAdLoaded(ads: Map<String, TTNativeExpressAd>) {
                    // If the app is not active, the loaded ad is dropped. No view is added, no
                    // result is reported, and the fail callback is not invoked.
                    if (AppStateUtils.isAppActive(context)) {
                        var ad2 = ads[ad.codeId]
                        if (ad2 == null) {
                            createFallbackView(ad)
                        } else {
                            // Tracked before rendering, so destroyAds covers it even when
                            // rendering fails.
                            renderedAds.add(ad2)
                            ad2.setExpressInteractionListener(object :
                                TTNativeExpressAd.ExpressAdInteractionListener {
                                override fun onAdClicked(view: View?, type: Int) {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "bu_banner_ads",
                                        "头条banner点击_${ad.adTitle}"
                                    )
                                    ad.reportClick(adContainer as AdContainer)
                                }

                                override fun onAdShow(view: View?, type: Int) {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "bu_banner_ads",
                                        "头条banner曝光_${ad.adTitle}"
                                    )
                                    ad.reportExposure(adContainer as AdContainer)
                                }

                                override fun onRenderFail(view: View?, message: String?, code: Int) {
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "bu_banner_ads",
                                        "头条banner请求失败code:${code}_${ad.adTitle}"
                                    )
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        createFallbackView(ad)
                                    } else {
                                        handler.post {
                                            createFallbackView(ad)
                                        }
                                    }
                                }

                                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                                    AdEventTracker.reportResult(ad, true)
                                    EventTracker.trackEvent(
                                        AdManager.config.context,
                                        "bu_banner_ads",
                                        "头条banner数据返回_${ad.adTitle}"
                                    )
                                    // A null view or one with zero width or height counts as a
                                    // failure and goes to the fallback instead.
                                    if (view != null && width > 0 && height > 0) {
                                        addView(view);
                                    } else {
                                        createFallbackView(ad)
                                    }

                                }
                            })
                            ad2?.render()
                        }
                    }
                }
            })
    }

    /**
     * 显示默认view，兜底用
     */
    private fun createFallbackView(ad: AdData): View {
        // Without an icon URL nothing is added and no result is reported. Inside the waterfall
        // fail is still invoked, so the next ad is tried.
        if (ad.adIconUrl.isNullOrEmpty()) {
            fail?.invoke()
            return View(context)
        }
        // A failed result is reported only for ads that have an icon URL.
        AdEventTracker.reportResult(ad, false)
        // Within the waterfall, the next ad is tried. The returned View is a detached placeholder
        // that is never added.
        if (fail != null) {
            fail!!.invoke()
            return View(context)
        }
        // Marks the ad key so the shown banner is known to be a failure view, not a normal banner.
        if (ad is CLAdData) {
            ad.key = "current_fail_view"
        }
        // Reached only when no waterfall callback is pending, so this is the final visible result.
        return addBannerView(ad);
    }

    /**
     * Open so subclasses can supply another layout. The root is inflated with attachToRoot false
     * and added at the end, so each call stacks one more child in this FrameLayout.
     */
    open fun addBannerView(ad: AdData) : View {
        val root = LayoutInflater.from(context).inflate(R.layout.clad_mixed_banner_item, this, false)
        val wrapper = root.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper)
        val image = root.findViewById<ImageView>(R.id.banner_image)
        wrapper.bindAd(3, ad)
        var builder =  ImageConfig.ImageConfigBuilder()
            .url(ad.adIconUrl)
            .cacheStrategy(CacheStrategy.SOURCE)
            .withDefaults()
            .into(image);
        ImageLoader.load(root.context, builder.build())
        // A tap only stores the container as the ad's click and exposure listeners; no event is
        // reported in this handler.
        root.setOnClickListener {
            ad.adClickListener = adContainer as AdContainer
            ad.adExposureListener = adContainer as AdContainer
        }
        addView(root)
        return root
    }

    /**
     * Destroys every SDK ad object collected by the loaders and empties the lists. The child views
     * added to this FrameLayout are left in place.
     */
    fun destroyAds() {
        for (ad in gdtAds) {
            ad.destroy()
        }
        for (ad in pangolinAds) {
            ad.destroy()
        }
        for (ad in renderedAds) {
            ad.destroy()
        }
        gdtAds.clear()
        pangolinAds.clear()
        renderedAds.clear()
    }
}
