/*
 * Shows a splash ad inside an AdFrameLayout, either by having the GDT SDK fetch and render its own
 * splash into the container or by loading a static image into the provider's layout. bind picks
 * the path, and on the SDK path the listener callbacks report load, show, click, exposure and
 * dismissal to trackers and the container's stateListener. When the SDK reports no ad, or no
 * Activity is reachable, showImageAd takes over. The GDT data from the last SDK request stays in
 * adData so onShow can attach its click listener.
 */
package com.dratetia.support.ad.gdt.view.splash

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.gdt.util.findActivity
import com.dratetia.support.ad.gdt.util.isContextDestroyed
import com.dratetia.support.ad.utils.AdEventTracker
import com.dratetia.support.ad.utils.SplashScreenshotHelper
import com.dratetia.support.ad.view.AdCountdownView
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider2
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

class GdtSplashProvider(
    private val skipView: View,
    private val onAdSkipAction: () -> Unit
) : AdProvider2() {

    override val layoutId = R.layout.clad_gdt_splash_image
    /**
     * Assigned only on the SDK path, just before fetchAndShowIn; a read before any SDK request
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var splashAd: SplashAD
    /**
     * Set only on the SDK path, so after image-only binds onShow has nothing to attach.
     */
    private var adData: GDTAdData? = null

    override fun accepts(data: AdData): Boolean {
        return data is GDTAdData
    }

    override fun bind(container: AdFrameLayout, data: AdData) {
        // Only GDT data without a ready-made splashView is requested from the SDK; any other data
        // is drawn at once as a static image from adIconUrl.
        if (data is GDTAdData && data.splashView == null) {
            adData = data
            // SplashAD needs an Activity, so a context that leads to none skips the request and
            // goes straight to the image fallback.
            if (container.context.findActivity() != null) {
                EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通开始请求_${data.adTitle}")
                AdEventTracker.reportRequestStart(data)
                val activity = container.context.findActivity()!!
                // skipView is handed to the SDK as its skip control, and onAdSkipAction runs when
                // the SDK reports dismissal.
                splashAd = SplashAD(activity, skipView, data.posId, object : SplashADListener {
                    override fun onADLoaded(l: Long) {
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通数据返回_${data.adTitle}")
                        AdEventTracker.reportResult(data, true)
                    }

                    override fun onADPresent() {
                        data.isPresented = true
                        container.stateListener?.onAdShow(data)
                    }

                    override fun onADClicked() {
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通回调点击_${data.adTitle}")
                        container.stateListener?.onAdClick(data)
                        data.clickContainer = container
                        SplashScreenshotHelper.uploadSplash(data.adTitle, data.clickUrl)
                    }

                    override fun onADTick(l: Long) {
                    }

                    override fun onADExposure() {
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通回调曝光_${data.adTitle}")
                        data.bindContainer(container)
                        SplashScreenshotHelper.saveScreenshot(container, data.screenshotKey)
                    }

                    override fun onADDismissed() {
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通回调关闭_${data.adTitle}")
                        onAdSkipAction()
                    }

                    override fun onNoAD(error: AdError?) {
                        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通请求失败code:${error?.errorCode}_${data.adTitle}")
                        // Only for error code 6000 is the message logged as a second event; a null
                        // error logs "null" as the code.
                        if (error?.errorCode == 6000) {
                            EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通请求失败msg:${error.errorMsg}_${data.adTitle}")
                        }
                        data.isPresented = false
                        val context = container.context
                        // The fallback changes the view tree, so it is skipped when the callback
                        // arrives after the container's context is gone or destroyed.
                        if (context != null && !context.isContextDestroyed()) {
                            showImageAd(container, data)
                        }
                    }
                }, 0)
                splashAd.fetchAndShowIn(container)
            } else {
                showImageAd(container, data)
            }
        } else {
            // The layoutId views are looked up here, not inflated, so the container must already
            // hold them.
            setSkipVisible(false)
            val stub = container.findViewById<AdImageWrapperView>(R.id.clad_splash_image_wrapper)
            val image = container.findViewById<ImageView>(R.id.clad_splash_image)
            stub.bindData(3, data)
            // Loads at high priority, bypasses the memory cache, keeps the source on disk and
            // shows a thumbnail at 10% size first; onAdShow below fires when loading starts, not
            // when it ends.
            Glide.with(container.context)
                .load(data.adIconUrl)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .thumbnail(0.1f)
                .into(image)
            data.setAdCloseListener(container)
            container.stateListener?.onAdShow(data)
        }
    }

    // 广点通开屏不可用时，跳过或改为展示图片广告
    private fun showImageAd(container: AdFrameLayout, data: AdData) {
        EventTracker.trackEvent(AdManager.getConfig().context, "bu_splash", "广点通开屏view创建失败_${data.adTitle}")
        AdEventTracker.reportResult(data, false)
        // When the base provider supplies a skip action, it runs and no fallback image is drawn.
        val skipAction = fallbackSkipAction()
        if (skipAction != null) {
            skipAction.invoke()

        } else {
            container.removeAllViews()
            // Without an image URL the only fallback is loading the title into an AdCountdownView;
            // any other container stays empty.
            if (data.adIconUrl.isNullOrEmpty()) {
                (container as? AdCountdownView)?.loadIds(arrayOf(data.adTitle))
            } else {
                setSkipVisible(false)
                // inflate with a root attaches the layout and returns the container itself, so the
                // lookups below search the whole container.
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.clad_gdt_splash_image, container)
                val stub = view.findViewById<AdImageWrapperView>(R.id.clad_splash_image_wrapper)
                val image = view.findViewById<ImageView>(R.id.clad_splash_image)
                stub.bindData(3, data)
                Glide.with(view.context)
                    .load(data.adIconUrl)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .thumbnail(0.1f)
                    .into(image)
                data.setAdCloseListener(container)
                container.stateListener?.onAdShow(data)
            }
        }
    }

    /**
     * Attaches the click listener of the last SDK-requested data only when the base provider
     * reports it is not already showing.
     */
    override fun onShow(container: AdFrameLayout, data: AdData) {
        if (!isShowing) {
            adData?.setAdClickListener(container)
        }
    }

    override fun onHide(container: AdFrameLayout, data: AdData) {
    }
}
