/*
 * Feeds a ViewPager with ad pages built from a shared list of AdData, and gives a page indicator
 * its count and drawable through the O00000o0 methods. instantiateItem wraps each page in a
 * FrameLayout. A GDTAdData without a nativeAd starts a live native express load whose rendered
 * view fills that frame later; on render failure or no ad, the frame gets the image page from
 * createItemView instead, and every other ad gets that image page at once. With two or more ads
 * the count is Int.MAX_VALUE and positions wrap modulo the list size, so the pager can be swiped
 * without end. Rendered native views stay in nativeAds until destroyItem or destroyNativeAds
 * destroys them, and setPrimaryItem records the shown page so updateAds can refresh a lone ad in
 * place.
 */
package com.dratetia.support.ad.gdt.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.get
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.gdt.R
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader
import com.qq.e.ads.banner.BannerView
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.viewpagerindicator.O00000o0

/**
 * 广点通广告 适配器
 */
open class GDTBannerViewPagerAdapter : PagerAdapter(), O00000o0  {

    /**
     * The ad list behind every page: setAds replaces it, updateAds merges into it, and getAd reads
     * it modulo its size.
     */
    protected val ads: MutableList<AdData> = mutableListOf()

    /**
     * Page last passed to setPrimaryItem; bindSingleAd updates this view instead of rebuilding the
     * pager, and it stays null until a page is shown.
     */
    private var currentView: View? = null

    /**
     * Native express views that rendered; each is destroyed and removed here when its page is
     * destroyed or in destroyNativeAds.
     */
    protected val nativeAds: MutableList<NativeExpressADView> = mutableListOf()

    /**
     * Used to move fallback page building onto the main thread when an SDK callback arrives on
     * another thread, because views may only be added on the UI thread.
     */
    protected val handler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Reset from the container on every instantiateItem call.
     */
    private lateinit var context: Context
    /** The banner that shows the pages, set by GDTBannerView; the ads report their shows and clicks to it. */
    lateinit var listener: AdContainer
    /**
     * Above zero, createItemView rounds the image and insets the ad wrapper; zero keeps square
     * corners and no margin.
     */
    private var cornerRadius = 0

    /**
     * Returns the frame itself as the page key, which isViewFromObject matches by identity; for a
     * live load the frame is added while still empty and is filled when a callback arrives.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        context = container.context
        val ad = getAd(position)

        val frameLayout = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Only a GDT ad with no preloaded native ad starts a load; its result is kept in this
        // page's frame and not written back to the ad.
        if (ad is GDTAdData && ad.nativeAd == null) {
            System.currentTimeMillis()
            // FULL_WIDTH with AUTO_HEIGHT asks the SDK to size the view to the page width.
            val nativeExpressAD = NativeExpressAD(context, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), ad.posId, object : NativeExpressAD.NativeExpressADListener {
                override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
                    // Only the first view is rendered, matching loadAD(1); a null or empty list
                    // renders nothing and shows no fallback, so the page stays blank.
                    if (list?.isNotEmpty() == true) {
                        list[0].render()
                    }
                }

                override fun onRenderFail(adView: NativeExpressADView?) {
                    // Fallback to the image page, posted to the main thread when called from
                    // another thread.
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        handler.post {
                            val view = createItemView(ad, frameLayout)
                            if (view != null)
                                frameLayout.addView(view)
                        }
                    } else {
                        val view = createItemView(ad, frameLayout)
                        if (view != null)
                            frameLayout.addView(view)
                    }
                }

                // Shows and clicks go to listener, so it must be set before the ad appears or the
                // lateinit read throws.
                override fun onADExposure(adView: NativeExpressADView?) {
                    (ad as GDTAdData).reportExposure(this@GDTBannerViewPagerAdapter.listener)
                }

                override fun onADClicked(adView: NativeExpressADView?) {
                    (ad as GDTAdData).reportClick(this@GDTBannerViewPagerAdapter.listener)
                }

                // The "gdt" tag tells destroyItem that child 0 of this frame is a native view to
                // destroy.
                override fun onRenderSuccess(adView: NativeExpressADView?) {
                    adView?.let {
                        this@GDTBannerViewPagerAdapter.nativeAds.add(it)
                        frameLayout.run {
                            tag = "gdt"
                            addView(it)
                        }
                    }
                }

                override fun onADClosed(adView: NativeExpressADView?) {

                }

                override fun onADLeftApplication(adView: NativeExpressADView?) {

                }

                override fun onADOpenOverlay(adView: NativeExpressADView?) {

                }

                override fun onNoAD(adError: AdError?) {
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        handler.post {
                            val view = createItemView(ad, frameLayout)
                            if (view != null)
                                frameLayout.addView(view)
                        }
                    } else {
                        val view = createItemView(ad, frameLayout)
                        if (view != null)
                            frameLayout.addView(view)
                    }
                }

                override fun onADCloseOverlay(adView: NativeExpressADView?) {

                }

            })
            nativeExpressAD.loadAD(1)

        } else if (ad != null) {
            val view = createItemView(ad, frameLayout)
            if (view != null)
                frameLayout.addView(view)
        }
        container.addView(frameLayout)
        return frameLayout
    }

    /**
     * 获取显示在ViewPager内嵌入的View
     */
    protected open fun createItemView(ad: AdData, container: ViewGroup): View? {
        // No icon URL means no content, so the caller adds nothing to the frame.
        if (ad.adIconUrl.isNullOrEmpty()) {
            return null
        }
        val itemView = LayoutInflater.from(container.context)
                .inflate(R.layout.clad_gdt_banner_item, container, false)
        val adWrapper = itemView.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper)
        val adIcon = itemView.findViewById<ImageView>(R.id.banner_image)
        adWrapper.bind(3, ad)

        val config = ImageConfig.ImageConfigBuilder()
                .url(ad.adIconUrl)
                .cacheStrategy(CacheStrategy.SOURCE)
                .dontAnimate()
                .imageView(adIcon)
        if (cornerRadius > 0) {
            config.cornerRadius(cornerRadius)
            val lp = adWrapper.layoutParams as FrameLayout.LayoutParams
            // Insets the wrapper to where the rounded corner's arc meets the 45° line, r − r/√2
            // from each edge; e.g. r = 20 gives 20 − 14.14 = 5.86, truncated to 5.
            lp.leftMargin = (cornerRadius - cornerRadius / Math.sqrt(2.0)).toInt()
            lp.bottomMargin = lp.leftMargin
            adWrapper.layoutParams = lp
        }
        ImageLoader.displayImage(itemView.context, config.build())

        // A click only hands the adapter's listener to the ad; the view opens nothing itself.
        itemView.setOnClickListener(AdClickListener(ad, this))
        return itemView
    }

    /**
     * Since getItemPosition returns POSITION_NONE, this notify destroys and recreates every live
     * page, which reloads native ads.
     */
    fun setAds(ads: List<AdData>) {
        this.ads.clear()
        this.ads.addAll(ads)
        notifyDataSetChanged()
    }

    /**
     * Merges by title: the first entry with a matching adTitle is replaced in place, and the
     * others are appended; e.g. [A, B] updated with [B', C] gives [A, B', C] and a full notify.
     */
    fun updateAds(ads: List<AdData>) {
        var isAddNew = false
        for (ad in ads) {
            val index = this.ads.indexOfFirst { it.adTitle == ad.adTitle }
            if (index != -1) {
                this.ads[index] = ad
            } else {
                this.ads.add(ad)
                isAddNew = true
            }
        }
        // With only replacements and several ads, nothing is notified, so pages already built keep
        // their old content until they are recreated.
        if (isAddNew) {
            notifyDataSetChanged()
        } else if (this.ads.size == 1) {
            //当列表只有一个广告时，tab不发生变化，此时更新广告
            bindSingleAd()
        }
    }

    /**
     * Does nothing before any page is primary; if the shown page has no banner_image, as with a
     * native ad frame, it also returns without changes.
     */
    protected open fun bindSingleAd() {
        currentView?.let {
            if (it is BannerView) {
                notifyDataSetChanged()
            } else {
                val ad = ads[0]
                val bannerImage = it.findViewById<ImageView>(R.id.banner_image) ?: return
                Glide.with(it.context).load(ad.adIconUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade(1000)
                        .into(bannerImage)
                it.setOnClickListener(AdClickListener(ad, this))
            }
        }
    }

    /**
     * Reads adapter.listener at click time, not when the page is built.
     */
    private class AdClickListener(private val ad: AdData, private val adapter: GDTBannerViewPagerAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            ad.setAdClickListener(adapter.listener)
            ad.setAdExposureListener(adapter.listener)
        }
    }

    /**
     * Maps a pager position to a data index, e.g. 3 ads and position 7 give index 1; it returns
     * null only for an empty list or a negative position.
     */
    fun getAd(position: Int): AdData? {
        val dataIndex = getDataPosition(position)
        val count = count
        return if (dataIndex < 0 || count < dataIndex) {
            null
        } else {
            ads[dataIndex]
        }
    }

    private fun getDataPosition(position: Int): Int = if (ads.isEmpty()) -1 else position % ads.size

    /**
     * Tagged frames destroy their native view and drop it from nativeAds before the frame is
     * removed from the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is ViewGroup) {
            if (obj.tag == "gdt") {
                val nativeExpressADView = obj[0] as? NativeExpressADView
                nativeExpressADView?.let {
                    it.destroy()
                    nativeAds.remove(nativeExpressADView)
                }
            }
        }
        (obj as? View)?.let { container.removeView(it) }
    }

    open override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    /**
     * A single ad gives 1, so the pager cannot be swiped; two or more give Int.MAX_VALUE so
     * getAd's modulo wraps positions.
     */
    override fun getCount(): Int {
        return when {
            ads.isEmpty() -> 0
            ads.size == 1 -> 1
            else -> Int.MAX_VALUE
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        currentView = obj as? View
    }

    /**
     * The indicator counts real ads, not the pager's virtual count.
     */
    override fun O000000o(): Int {
        return ads.size
    }

    /**
     * Every indicator position uses the same drawable.
     */
    override fun O000000o(position: Int): Int {
        return R.drawable.clad_gdt_indicate_drawable
    }

    /**
     * Destroys all tracked native views at once, and the frames that hold them stay in the pager.
     */
    open fun destroyNativeAds() {
        for (nativeAd in nativeAds) {
            nativeAd.destroy()
        }
        nativeAds.clear()
    }

    open fun onAdsChanged() {

    }
}
