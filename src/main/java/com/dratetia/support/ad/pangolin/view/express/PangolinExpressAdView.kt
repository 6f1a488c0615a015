/*
 * Renders a Pangolin native express ad into a container layout, and falls back to a subclass-built
 * view when loading or rendering fails. bindView requests the ad at the preferred or screen width.
 * Once the ad loads, it attaches an interaction listener and calls render. The listener's
 * callbacks report clicks and exposures, and either insert the rendered view through wrapView or
 * call showFallback. showFallback hands control to fallbackCallback when one is set and otherwise
 * builds the default view with createView. The loaded ad is kept in expressAd so onDestroy can
 * release it.
 */
package com.dratetia.support.ad.pangolin.view.express

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.pangolin.R
import com.dratetia.support.ad.pangolin.callback.PangolinNativeExpressCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.provider.ViewBindingRenderer
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.clutils.utils.DisplayUtils

abstract class PangolinExpressAdView : ViewBindingRenderer() {

    private val layoutId: Int = R.layout.clad_pangolin_container

    /**
     * 最近一次绑定的广告数据
     */
    private var adData: AdData? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * The data is recorded before the type check, so adData holds the last offered item even when
     * it is not a Pangolin ad.
     */
    override fun accepts(data: AdData): Boolean {
        adData = data
        return data is PangolinAdData
    }

    /**
     * 获取渲染宽度，不大于0时使用屏幕宽度
     */
    open fun getPreferredWidth(context: Context): Float {
        // The default of -1 makes bindView fall back to the screen width.
        return -1f
    }

    /**
     * Hook applied only to a successfully rendered express view before it is added to the
     * container; the default adds the view unchanged.
     */
    open fun wrapView(view: View?): View? {
        return view
    }

    /**
     * Builds the default view shown by showFallback. Any existing parent is detached before the
     * view is added, so a cached view may be returned.
     */
    abstract fun createView(
        container: AdFrameLayout,
        parent: ViewGroup,
        data: PangolinAdData
    ): View

    /**
     * Holds only the most recently loaded ad, since each load overwrites it; onDestroy releases
     * this one.
     */
    private var expressAd: TTNativeExpressAd? = null

    override fun bindView(container: AdFrameLayout, group: View, data: AdData) {
        val parent = group.findViewById<FrameLayout>(R.id.clad_gdt_container)
        // getPreferredWidth is called twice, so an override should return the same value on both
        // calls.
        val width: Float = if (getPreferredWidth(container.context) > 0) {
            getPreferredWidth(container.context)
        } else {
            DisplayUtils.pxToDp(container.context.resources.displayMetrics.widthPixels)
        }
        // The width is computed before this check, but nothing is requested for non-Pangolin data.
        if (data !is PangolinAdData) return

        EventTracker.trackEvent(
            AdManager.config.context,
            "ads_sdk_event",
            "头条开始请求_${data.adTitle}"
        )
        AdEventTracker.reportRequestStart(data)
        PangolinAdLoader.loadNativeExpressAd2(container.context, data, width, 0f,
            object : PangolinNativeExpressCallback {
                override fun onAdLoaded(ads: Map<String, TTNativeExpressAd>) {
                    // When the context is already destroyed, the result is dropped without
                    // rendering or falling back, and expressAd keeps its previous value.
                    if (AppStateUtils.isContextDestroyed(container.context)) return
                    // Ads are looked up by this item's codeId; when the map has no such key, the
                    // null result leads to the fallback below.
                    expressAd = ads[data.codeId]

                    expressAd?.also { ad ->
                        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "ads_sdk_event",
                                    "头条_点击_${data.adTitle}"
                                )
                                data.reportClick(container)

                                container.stateListener?.onAdClick(data)
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "ads_sdk_event",
                                    "头条_曝光_${data.adTitle}"
                                )
                                data.reportExposure(container)

                                container.stateListener?.onAdShow(data)
                            }

                            override fun onRenderSuccess(
                                view: View?,
                                viewWidth: Float,
                                viewHeight: Float
                            ) {
                                // 渲染成功
                                // A missing view or a zero width or height counts as a failed
                                // render and shows the default view instead.
                                if (view == null || !(viewWidth > 0 && viewHeight > 0)) {
                                    showFallback(container, parent, data)
                                } else {
                                    AdEventTracker.reportResult(data, true)
                                    // Each successful render reports a true result, while
                                    // showFallback reports false.
                                    showCallback?.invoke()

                                    // Clears any click listener previously set on the container,
                                    // so it no longer fires once the express view is shown.
                                    container.setOnClickListener(null)

                                    val wrap = wrapView(view)

                                    // Earlier content, such as a default view from a prior bind,
                                    // is cleared so only the rendered ad remains.
                                    parent.removeAllViews()
                                    parent.addView(wrap)
                                    (container.stateListener as? SimpleAdStateListener)?.onDefaultViewShow()
                                }
                            }

                            override fun onRenderFail(view: View?, message: String?, code: Int) {
                                // 渲染失败
                                EventTracker.trackEvent(
                                    AdManager.config.context,
                                    "ads_sdk_event",
                                    "头条SDK渲染失败code:${code}_${data.adTitle}"
                                )
                                showFallback(container, parent, data)
                            }
                        })
                        // The listener is set first because render delivers its outcome through
                        // onRenderSuccess or onRenderFail.
                        ad.render()
                    } ?: run {
                        showFallback(container, parent, data)
                    }
                }
            })
    }

    fun showFallback(container: AdFrameLayout, parent: ViewGroup, data: PangolinAdData) {
        EventTracker.trackEvent(
            AdManager.config.context,
            "ads_sdk_event",
            "头条SDK返回失败_${data.adTitle}"
        )
        AdEventTracker.reportResult(data, false)
        // The built-in default view is used only when this expression yields null, which happens
        // when no fallbackCallback is set.
        fallbackCallback?.invoke() ?: run {
            showCallback?.invoke()

            // Also raises onAdShow for the default view, even though no SDK exposure happened.
            data.setAdCloseListener(container)
            container.stateListener?.onAdShow(data)

            val view = createView(container, parent, data)
            // Android's addView throws if the child already has a parent, so a reused view is
            // detached first.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            parent.removeAllViews()
            parent.addView(view)
            // 告诉外面进行了Default的展示并且点击不会上报
            (container.stateListener as? SimpleAdStateListener)?.onDefaultViewShow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the last loaded ad is destroyed; an ad replaced by a later bind is not released
        // here.
        expressAd?.also {
            it.destroy()
        }
    }
}
