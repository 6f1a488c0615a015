/*
 * Renders one Baidu feed ad into an AdFrameLayout. bindView clears the item root, logs the request
 * and asks the SDK for ads. It then shows the first response through a subclass-built feed view,
 * or goes to renderFallback on error, an empty list or a null feed view. Subclasses supply both
 * views and may override the layout. On the feed path, show and click tracking run from the SDK
 * callbacks registered on the container.
 */
package com.dratetia.support.ad.baidu.provider

import android.view.View
import android.view.ViewGroup
import cn.branonex.ce.O00000Oo
import cn.branonex.ce.O00000o0
import cn.branonex.ce.SkyDexFeedNetworkResponse
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.baidu.BaiduAdData
import com.dratetia.support.ad.baidu.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.SimpleAdStateListener
import com.dratetia.support.ad.view.provider.ViewBindingRenderer

abstract class BaiduSingleAdItem : ViewBindingRenderer() {

    /**
     * Assigned on every bindView; renderFallback and the SDK callbacks add views to it, so reading
     * it before the first bind throws.
     */
    protected lateinit var parent: ViewGroup

    open override fun getLayoutId(): Int = R.layout.clad_baidu_unified_single_ad_item

    override fun bindView(container: AdFrameLayout, group: View, data: AdData) {
        // This cast throws for any other AdData type; accepts is the check that returns true only
        // for BaiduAdData.
        val baiduData = data as BaiduAdData

        parent = group.findViewById(R.id.clad_baidu_single_ad_item_root)
        // Clearing first keeps a rebound view from stacking an earlier ad beside the new one.
        parent.removeAllViews()

        AdEventTracker.reportRequestStart(data)
        val slotId = baiduData.slotId
        EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "百度开始请求_${data.getAdTitle()}")
        val nativeResponse = O00000Oo(
            container.context,
            baiduData.appId,
            slotId
        )
        val params = O00000o0.O000000o().O000000o(2).O000000o()
        nativeResponse.O000000o(
            params,
            object : O00000Oo.O00000o {
                // Error path: the SDK's code is logged, then the fallback is rendered.
                override fun O000000o(errorCode: String) {
                    EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "百度SDK失败code:${errorCode}_${data.getAdTitle()}")
                    renderFallback(container, parent, data)
                }

                override fun O000000o(nativeResponses: List<SkyDexFeedNetworkResponse>) {
                    // Only the first response is used; an empty list gives null and falls back
                    // just like a null feed view.
                    val response: SkyDexFeedNetworkResponse? = nativeResponses.getOrNull(0)
                    if (response != null) {
                        val sdkFeedView = createFeedView(container, response)
                        if (sdkFeedView != null) {
                            // showCallback fires only once a feed view exists. On every failure
                            // path renderFallback fires it instead, unless fallbackCallback is set.
                            showCallback?.invoke()
                            AdEventTracker.reportResult(data, true)
                            // The view is detached from any old parent because addView below
                            // throws if the child already has one.
                            if (sdkFeedView.parent != null) {
                                (sdkFeedView.parent as ViewGroup).removeView(sdkFeedView)
                            }

                            // 绑定点击事件
                            container.setOnClickListener { response.O000000o(container) }

                            // 原生信息按照需要的将其展现出来
                            response.O000000o(container, object : SkyDexFeedNetworkResponse.O000000o {
                                // onAdShow on the feed path comes from this exposure callback,
                                // after data.trackShow, not from the render step.
                                override fun O00000Oo() {
                                    //广告被曝光时回调
                                    EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "百度_曝光_${data.getAdTitle()}")
                                    data.trackShow(container)
                                    container.stateListener?.onAdShow(data)
                                }

                                override fun O00000o0() {
                                }

                                override fun O000000o() {
                                    //广告被点击时回调
                                    EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "百度_点击_${data.getAdTitle()}")
                                    // Clicks are tracked here after the container's click listener
                                    // hands the click to the response.
                                    data.trackClick(container)
                                    container.stateListener?.onAdClick(data)
                                }

                            })
                            // The feed view is added only after the click and exposure handlers
                            // are registered.
                            parent.addView(sdkFeedView)
                            // SimpleAdStateListener gets onDefaultViewShow on both the feed path
                            // and the fallback path.
                            if (container.stateListener is SimpleAdStateListener) {
                                (container.stateListener as SimpleAdStateListener).onDefaultViewShow()
                            }
                        } else {
                            renderFallback(container, parent, data)
                        }
                    } else {
                        renderFallback(container, parent, data)
                    }
                }

                // These three callbacks are left empty, so whatever they report is ignored.
                override fun O00000Oo() {
                }

                override fun O00000o0() {
                }

                override fun O000000o() {
                }
            })

    }

    /**
     * Shared failure path: it logs and reports a failed result. It then either hands off to
     * fallbackCallback or, with the close listener set, shows the subclass fallback view.
     */
    fun renderFallback(container: AdFrameLayout, parent: ViewGroup, data: BaiduAdData) {
        EventTracker.trackEvent(AdManager.getConfig().context, "ads_sdk_event", "百度SDK返回失败_${data.getAdTitle()}")
        AdEventTracker.reportResult(data, false)
        // A fallbackCallback takes over the whole failure path, so there is no render callback, no
        // onAdShow and no fallback view.
        if (fallbackCallback != null) {
            fallbackCallback?.invoke()
            return
        }
        showCallback?.invoke()
        data.setAdCloseListener(container)
        container.stateListener?.onAdShow(data)

        val defaultView = createFallbackView(container, parent, data)
        if (defaultView.parent != null) {
            (defaultView.parent as ViewGroup).removeView(defaultView)
        }
        // Removes everything in parent, including any earlier feed view, so the fallback is the
        // only child.
        parent.removeAllViews()
        parent.addView(defaultView)
        if (container.stateListener is SimpleAdStateListener) {
            (container.stateListener as SimpleAdStateListener).onDefaultViewShow()
        }
    }

    override fun accepts(data: AdData): Boolean {
        // The data is stored before the type check, so adData holds the last data offered,
        // whatever its type.
        this.adData = data
        return data is BaiduAdData;
    }

    private var adData: AdData? = null

    /**
     * A null from createFeedView sends the bind to renderFallback; createFallbackView must always
     * return a view, and any old parent is removed before it is added.
     */
    abstract fun createFeedView(container: AdFrameLayout, response: SkyDexFeedNetworkResponse): View?
    abstract fun createFallbackView(container: AdFrameLayout, parent: ViewGroup, data: BaiduAdData): View

}
