/*
 * A ViewPager adapter that shows a list of AdData as pages and repeats them with no practical end
 * when there are two or more. Each page is a MixedBannerView built by createAdView and kept in
 * adViews, so destroyAds can release the SDK ads of every live page, while destroyItem removes and
 * releases a single page. setAds replaces the whole list and updateAds merges new ads into it by
 * adTitle. Because getItemPosition always returns POSITION_NONE, each notifyDataSetChanged
 * rebuilds every page. setPrimaryItem records the visible page, which bindSingleAd rebinds in
 * place.
 */
package com.dratetia.support.ad.business.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.business.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdBaseViewGroup
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.clutils.utils.DisplayUtils
import com.qq.e.ads.banner.BannerView

/**
 * 混合类型广告焦点图适配器，多于一条广告时循环展示
 */
open class MixedAdBannerAdapter(
        private val adContainer: AdBaseViewGroup,
        val adWidth: Int = DisplayUtils.px2dp(adContainer.context.resources.displayMetrics.widthPixels)// 注意，这里的宽度不是像素
) : PagerAdapter() {
    /**
     * Backing list; pager positions map onto it by modulo in toAdIndex.
     */
    private val ads = mutableListOf<AdData>()
    /**
     * Pages currently attached to the pager: added in instantiateItem, removed in destroyItem.
     */
    private val adViews = mutableListOf<MixedBannerView>()
    /**
     * Last page the pager made primary; null until the pager calls setPrimaryItem.
     */
    private var primaryView: View? = null

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun getCount(): Int {
        // With two or more ads the count is Int.MAX_VALUE, so the pager can keep scrolling while
        // positions wrap around the list.
        return when {
            ads.isEmpty() -> 0
            ads.size == 1 -> 1
            else -> Int.MAX_VALUE
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * The view itself is the page key, which is what isViewFromObject compares by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val ad = getAd(position)
        val context = container.context
        val adImageView = createAdView(ad, context)
        container.addView(adImageView)
        adViews.add(adImageView)

        return adImageView
    }

    /**
     * Subclasses override this to supply another page type; ad is null when the list is empty.
     */
    open fun createAdView(ad: AdData?, context: Context): MixedBannerView {
        return MixedBannerView(context).apply { showAd(ad, adContainer, adWidth) }
    }

    /**
     * Existing pages release their SDK ads before the list is swapped and the pages are rebuilt.
     */
    fun setAds(ads: List<AdData>) {
        destroyAds()
        this.ads.clear()
        this.ads.addAll(ads)
        notifyDataSetChanged()
    }

    /**
     * Matches by adTitle: an unknown title is appended and a known one is replaced in place. E.g.
     * [A,B] plus [B',C] gives [A,B',C]; the addition triggers a full rebuild.
     */
    fun updateAds(newAds: List<AdData>) {
        var notifyResUpdate = false
        newAds.forEach { ad ->
            ads.indexOfFirst { it.adTitle == ad.adTitle }.let { index ->
                if (index == -1) {
                    ads.add(ad)
                    notifyResUpdate = true
                } else {
                    ads[index] = ad
                }
            }
        }
        if (notifyResUpdate) {
            notifyDataSetChanged()
        } else {
            // 如果当前的图片列表只有一个，那么只更新它
            if (ads.size == 1) {
                bindSingleAd()
            }
        }
    }

    private fun bindSingleAd() {
        val view = primaryView
        if (view != null) {
            // The page is refreshed in place only when it is not a BannerView, its tag is neither
            // "pangolin" nor "gdt", and it holds banner_ad_wrapper; otherwise every page is
            // rebuilt.
            if (view !is BannerView && view.tag != "pangolin" && view.tag != "gdt"
                    && view.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper) != null) {
                val ad = ads[0]
                Glide.with(view.context).load(ad.adIconUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(1000).into(view.findViewById<ImageView>(
                        R.id.banner_image))
                view.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper).bindAd(3, ad)
                view.setOnClickListener(AdClickListener(ad, this))
            } else {
                notifyDataSetChanged()
            }
        }
    }

    private fun toAdIndex(position: Int): Int {
        // E.g. with 5 ads, position 12 gives index 2; -1 means no ads.
        return if (ads.isNotEmpty()) position % ads.size else -1
    }

    fun getAd(position: Int): AdData? {
        val adIndex = toAdIndex(position)
        val adCount = getCount()
        // Returns null when the list is empty.
        if (adIndex < 0 || adCount < adIndex) {
            return null
        }
        return ads[adIndex]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is View) {
            container.removeView(`object`)
            (`object` as? MixedBannerView)?.destroyAds()
            adViews.removeAll { it === `object` }
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // An object that is not a View leaves primaryView null.
        primaryView = `object` as? View
    }

    /**
     * The adapter's container must be an AdContainer for the casts in onClick.
     */
    private class AdClickListener(private val ad: AdData, private val adapter: MixedAdBannerAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            ad.setAdClickListener(adapter.adContainer as AdContainer)
            ad.setAdExposureListener(adapter.adContainer as AdContainer)
        }
    }

    /** Drops the SDK ads of every page and builds the pages anew. */
    fun refreshAdViews() {
        destroyAds()
        notifyDataSetChanged()
    }

    fun destroyAds() {
        adViews.forEach { adView ->
            adView.destroyAds()
        }
    }

    /**
     * Forces the pager to drop and recreate every page on each data change.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
