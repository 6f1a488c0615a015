/*
 * Shows a Pangolin splash ad inside an AdFrameLayout, falling back to a static image or a
 * caller-supplied action when no ad view can be shown. render tracks the request and asks
 * PangolinAdLoader for splash ads. The callback picks the ad matching this data's codeId, swaps
 * its splash view into the container, marks the data rendered and notifies the container's
 * stateListener. It then wires click, show, skip and download listeners. Every failure path goes
 * through showFallbackView, which reports the failed result first. The adData stored by render is
 * read later by onContainerAttached, and splashShown is shared by every load this provider
 * instance makes.
 */
package com.dratetia.support.ad.pangolin.view.express

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.pangolin.R
import com.dratetia.support.ad.pangolin.callback.PangolinSplashCallback
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdLoader
import com.dratetia.support.ad.pangolin.util.ContextUtils
import com.dratetia.support.ad.utils.SplashScreenshotHelper
import com.dratetia.support.ad.view.AdFrameLayout
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.ad.view.provider.AdProvider2

/**
 * The width and height given here are passed unchanged to loadSplashAd2 as the requested ad size
 * on every render.
 */
internal class PangolinSplashProvider(private val width: Int, private val height: Int) : AdProvider2() {
    override val layoutId = R.layout.clad_pangolin_splash_provider
    /**
     * Set on the first onDownloadActive so onDownloadStarted fires once per provider instance;
     * nothing resets it, so a later render on the same instance never fires it again.
     */
    private var splashShown = false
    /**
     * Holds the last PangolinAdData passed to render and is read by onContainerAttached; it stays
     * null while render has only received other data types.
     */
    private var adData: PangolinAdData? = null

    override fun accepts(data: AdData): Boolean {
        return data is PangolinAdData
    }

    override fun render(
        container: AdFrameLayout,
        data: AdData
    ) {
        // Non-Pangolin data goes straight to the fallback without touching adData or reporting a
        // request start.
        if (data !is PangolinAdData) return showFallbackView(container, data)
        adData = data
        com.dratetia.support.ad.analytics.EventTracker.trackEvent(
            AdManager.getConfig().context,
            "bu_splash",
            "头条需要请求_${data.adTitle}"
        )
        // Reported before loading, so it pairs with the reportResult call made on success below or
        // inside showFallbackView.
        com.dratetia.support.ad.utils.AdEventTracker.reportRequestStart(data)
        PangolinAdLoader.loadSplashAd2(
            container.context,
            data,
            width,
            height,
            object : PangolinSplashCallback {
                // 加载成功
                override fun onAdLoaded(ads: Map<String, TTSplashAd>) {
                    // Only the entry keyed by this data's codeId is used; for example, a map
                    // holding only other code ids leads to the fallback.
                    val ttSplashAd = ads[data.codeId]
                    if (ttSplashAd != null) {
                        com.dratetia.support.ad.analytics.EventTracker.trackEvent(
                            AdManager.getConfig().context,
                            "bu_splash",
                            "头条开始请求_${data.adTitle}"
                        )

                        com.dratetia.support.ad.utils.AdEventTracker.reportResult(data, true)
                        val splashView = ttSplashAd.splashView

                        // Clears whatever the container held, such as an earlier fallback image,
                        // so the splash view is its only child.
                        container.removeAllViews()
                        container.addView(splashView)
                        // Set to true only on this path; showFallbackView sets it back to false
                        // for Pangolin data.
                        data.isRendered = true
                        container.stateListener?.onAdShow(data)

                        ttSplashAd.setNotAllowSdkCountdown()
                        ttSplashAd.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                            override fun onAdClicked(
                                view: View?,
                                type: Int
                            ) {
                                com.dratetia.support.ad.analytics.EventTracker.trackEvent(
                                    AdManager.getConfig().context,
                                    "bu_splash",
                                    "头条回调点击_${data.adTitle}"
                                )
                                container.stateListener?.onAdClick(data)
                                // The container is recorded as the click container before the
                                // splash title and click URL are uploaded.
                                data.setClickContainer(container)
                                SplashScreenshotHelper.uploadSplash(data.adTitle, data.clickUrl)
                            }

                            override fun onAdShow(
                                view: View?,
                                type: Int
                            ) {
                                com.dratetia.support.ad.analytics.EventTracker.trackEvent(
                                    AdManager.getConfig().context,
                                    "bu_splash",
                                    "头条回调曝光_${data.adTitle}"
                                )
                                data.setShowContainer(container)
                                // The screenshot is taken from the whole container and stored
                                // under the data's screenshotKey.
                                SplashScreenshotHelper.saveScreenshot(container, data.screenshotKey)
                            }

                            override fun onAdSkip() {
                                com.dratetia.support.ad.analytics.EventTracker.trackEvent(
                                    AdManager.getConfig().context,
                                    "bu_splash",
                                    "头条跳过_${data.adTitle}"
                                )
                            }

                            override fun onAdTimeOver() {
                            }
                        })

                        ttSplashAd.setDownloadListener(object : TTAppDownloadListener {
                            override fun onIdle() {
                            }

                            override fun onDownloadActive(
                                totalBytes: Long,
                                currentBytes: Long,
                                fileName: String,
                                appName: String
                            ) {
                                // Guards the one-time download-start notification, since
                                // onDownloadActive can be called repeatedly as progress changes.
                                if (!splashShown) {
                                    container.stateListener?.onDownloadStarted()
                                    splashShown = true
                                }
                            }

                            override fun onDownloadPaused(
                                totalBytes: Long,
                                currentBytes: Long,
                                fileName: String,
                                appName: String
                            ) {
                            }

                            override fun onDownloadFailed(
                                totalBytes: Long,
                                currentBytes: Long,
                                fileName: String,
                                appName: String
                            ) {
                            }

                            override fun onDownloadFinished(
                                totalBytes: Long,
                                fileName: String,
                                appName: String
                            ) {
                            }

                            override fun onInstalled(
                                fileName: String,
                                appName: String
                            ) {
                            }
                        })
                        return
                    } else {
                        // No ad came back for this codeId, so the load counts as failed.
                        showFallbackView(container, data)
                        return
                    }
                }
            }
        )
    }

    private fun showFallbackView(
        container: AdFrameLayout,
        data: AdData
    ) {
        // Every fallback first tracks and reports a failed result, even when fallbackAction then
        // takes over.
        com.dratetia.support.ad.analytics.EventTracker.trackEvent(
            AdManager.getConfig().context,
            "bu_splash",
            "头条开屏view创建失败_${data.adTitle}"
        )

        com.dratetia.support.ad.utils.AdEventTracker.reportResult(data, false)

        // A set fallbackAction replaces the built-in image fallback entirely; nothing below it
        // runs.
        if (null != fallbackAction) {
            fallbackAction?.invoke()
            return
        }
        // A null or invalid context ends the fallback quietly, leaving the container untouched and
        // sending no load-failed callback.
        val context = container.context ?: return
        if (ContextUtils.isContextInvalid(context)) {
            return
        }
        container.removeAllViews()
        (data as? PangolinAdData)?.isRendered = false
        val iconUrl = data.adIconUrl
        // Without an icon URL there is nothing to show; the container is already cleared, and the
        // failure with the ad title is reported only if the container implements AdLoadCallback.
        if (iconUrl.isNullOrEmpty()) {
            (container as? AdLoadCallback)?.onLoadFailed(arrayOf(data.adTitle), null, null)
            return
        }
        setAdVisible(false)
        // attachToRoot is true, so the returned view is the container itself, and the lookups
        // below search its new children.
        val view = LayoutInflater.from(container.context).inflate(R.layout.clad_pangolin_splash_image, container, true)
        val imageWrapper = view.findViewById<AdImageWrapperView>(R.id.clad_splash_image_wrapper)
        val image = view.findViewById<ImageView>(R.id.clad_splash_image)
        imageWrapper.bindAd(3, data)
        // Loads the icon at high priority, skips the memory cache and keeps the source on disk; a
        // thumbnail at 10% size appears first.
        Glide.with(view.context)
            .load(data.adIconUrl)
            .priority(Priority.HIGH)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .thumbnail(0.1f)
            .into(image)
        // The container becomes the close listener, and the fallback image is reported to
        // stateListener as a shown ad, just like the real splash.
        data.setAdCloseListener(container)
        container.stateListener?.onAdShow(data)
    }

    override fun onContainerAttached(
        container: AdFrameLayout,
        data: AdData
    ) {
        // Only acts while not yet attached and after render has stored Pangolin data; the data
        // parameter itself is ignored.
        if (!isAttached) {
            adData?.setAttachContainer(container)
        }
    }

    /**
     * Detaching needs no cleanup here.
     */
    override fun onContainerDetached(
        container: AdFrameLayout,
        data: AdData
    ) {
    }
}
