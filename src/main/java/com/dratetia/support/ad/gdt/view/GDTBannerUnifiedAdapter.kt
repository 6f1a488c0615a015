/*
 * Pages a ViewPager of banner ads. For GDT entries without a preloaded native ad, it fetches one
 * NativeUnifiedAD per page and binds it into that page's frame. instantiateItem adds and returns a
 * FrameLayout right away. The native ad view, or the plain item view from createItemView as a
 * fallback, is added to that frame later, when the SDK answers. Each bound NativeUnifiedADData is
 * stored as the frame's tag and in nativeAds2, which is how destroyItem, destroyNativeAds and
 * onAdsChanged find it to destroy or resume it. Subclasses supply the native layout through
 * createAdView.
 */
package com.dratetia.support.ad.gdt.view

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.view.AdContainer
import com.qq.e.ads.nativ.NativeADEventListener
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.qq.e.comm.util.AdError

abstract class GDTBannerUnifiedAdapter : GDTBannerViewPagerAdapter() {

    /**
     * Set from the container in instantiateItem; reading it before the first instantiateItem throws.
     */
    private lateinit var context2: Context
    /**
     * Reflects the container from the most recent instantiateItem call.
     */
    protected val context: Context get() = context2

    /**
     * The base adapter's listener also serves as the AdContainer used for exposure, click and
     * close reports.
     */
    protected val adOverlay: AdContainer get() = listener
    /**
     * Holds the native ads currently bound to pages, so each one can be destroyed or resumed
     * later.
     */
    private var nativeAds2: MutableList<NativeUnifiedADData> = mutableListOf()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        context2 = container.context
        val ad = getAd(position)
        val frame = FrameLayout(context2)
        frame.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Only GDT entries without a nativeAd trigger a request; any other non-null entry is
        // rendered synchronously in the else branch.
        if (ad is GDTAdData && ad.nativeAd == null) {
            val now = System.currentTimeMillis()
            val adLoader = NativeUnifiedAD(
                context2,
                ad.posId,
                object : NativeADUnifiedListener {

                    override fun onADLoaded(nativeList: List<NativeUnifiedADData>?) {
                        // Only the first returned ad is bound; a null or empty list leaves the
                        // frame empty, with no fallback view.
                        if (!nativeList.isNullOrEmpty()) {
                            val data = nativeList[0]
                            bindAdView(ad, data, frame, now)
                        }
                    }

                    override fun onNoAD(adError: AdError?) {
                        // Views may only be added on the main thread.
                        if (Thread.currentThread() != Looper.getMainLooper().thread) {
                            // Off the main thread the fallback view is posted to handler; on the
                            // main thread it is added directly in the else branch.
                            handler.post(object : Runnable {
                                override fun run() {
                                    val itemView = createItemView(ad, frame)
                                    if (itemView != null) {
                                        frame.addView(itemView)
                                    }
                                }
                            })
                        } else {
                            val itemView = createItemView(ad, frame)
                            if (itemView != null) {
                                frame.addView(itemView)
                            }
                        }
                    }
                })
            // Requests a single ad, matching the single frame each page has.
            adLoader.loadData(1)
        } else if (ad != null) {
            if (ads.size == 1) {
                // With exactly one ad in the pager, its close reports go to the overlay container.
                ads[0].adCloseListener = adOverlay
            }
            val itemView = createItemView(ad, frame)
            if (itemView != null) {
                frame.addView(itemView)
            }
        }
        container.addView(frame)
        // The frame is returned as the page key, which destroyItem later receives as obj.
        return frame
    }

    private fun bindAdView(ad: GDTAdData, data: NativeUnifiedADData, frame: ViewGroup, now: Long) {
        val nativeAdContainer = NativeAdContainer(context2)
        val adView = createAdView(ad, data, nativeAdContainer)
        if (adView != null) {
            // A view can have only one parent, so adView is detached before it goes into the
            // NativeAdContainer.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }
            nativeAdContainer.addView(adView)
            // adView is passed as the only clickable view for this native ad.
            data.bindAdToView(context2, nativeAdContainer, null, listOf(adView))
            data.setNativeAdEventListener(object : NativeADEventListener {
                override fun onADError(adError: AdError?) {}

                override fun onADExposed() {
                    // Exposure and click events are forwarded to the ad's own reporting, using the
                    // overlay container.
                    ad.reportExposure(adOverlay)
                }

                override fun onADClicked() {
                    ad.reportClick(adOverlay)
                }

                override fun onADStatusChanged() {}
            })

            // The tag lets destroyItem find and destroy this native ad when the page is removed.
            frame.tag = data
            nativeAds2.add(data)
            frame.addView(nativeAdContainer)
        } else {
            // When the subclass returns no native view, the page falls back to the plain item
            // view, and close reports go to the overlay.
            ad.adCloseListener = adOverlay
            val itemView = createItemView(ad, frame)
            if (itemView != null) {
                frame.addView(itemView)
            }
        }
    }

    /**
     * Returns the view to bind for this native ad, or null to fall back to createItemView.
     */
    abstract fun createAdView(ad: GDTAdData, data: NativeUnifiedADData, container: ViewGroup): View?

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        if (obj is ViewGroup) {
            val tag = obj.tag
            // Only frames that had a native ad bound carry this tag; fallback pages are skipped.
            if (tag is NativeUnifiedADData) {
                tag.destroy()
                nativeAds2.remove(tag)
            }
        }
    }

    override fun destroyNativeAds() {
        super.destroyNativeAds()
        // Destroys every remaining bound ad, then empties the list so none is destroyed twice.
        for (ad in nativeAds2) {
            ad.destroy()
        }
        nativeAds2.clear()
    }

    override fun onAdsChanged() {
        super.onAdsChanged()
        // Each bound native ad is resumed whenever the base adapter reports that the ads changed.
        for (ad in nativeAds2) {
            ad.resume()
        }
    }
}
