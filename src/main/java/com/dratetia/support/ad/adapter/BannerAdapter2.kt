/*
 * Holds a list of banner ads and shows one per page, loading each icon center-cropped into a
 * shared item layout, with optional rounded corners. replaceAds swaps the whole list, while
 * mergeAds updates entries by title. Both report changes through notifyObservers, and the pager
 * adapter then rebuilds its pages.
 */
package com.dratetia.support.ad.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer
import com.dratetia.support.ad.view.AdImageWrapperView
import com.dratetia.support.climageloader.CacheStrategy
import com.dratetia.support.climageloader.ImageConfig
import com.dratetia.support.climageloader.ImageLoader

/**
 * 扁扁的广告,并且需要圆角处理
 */
open class BannerAdapter2(container: AdContainer,
                                    private var cornerRadius: Int = 0) : IndicatorAdAdapter(container) {

    private val ads: MutableList<AdData> = ArrayList()

    override val itemCount: Int get()= ads.size

    override fun onCreateView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.clad_banner_item, parent, false)
    }

    override fun bindView(view: View, position: Int) {
        // Expects position in 0 until itemCount; unlike getAd it does not check the range.
        val ad = ads[position]
        val wrapperView = view.findViewById<AdImageWrapperView>(R.id.banner_ad_wrapper)
        val adIcon = view.findViewById<ImageView>(R.id.banner_image)
        wrapperView.bind(3, ad)
        val imgConfig = ImageConfig.ImageConfigBuilder().url(ad.adIconUrl).cacheStrategy(CacheStrategy.SOURCE).centerCrop().into(adIcon)
        if (cornerRadius > 0) {
            // The margin r - r/√2 is the gap between a square corner and its rounded arc at 45
            // degrees, for example 20 - 14.14 gives 5 px for a radius of 20, which keeps the
            // wrapper inside the rounded image.
            imgConfig.cornerRadius(cornerRadius)
            // 这个给个边距，配合圆角。
            val wrapperLayoutParams = wrapperView.layoutParams as ViewGroup.MarginLayoutParams
            wrapperLayoutParams.bottomMargin = (cornerRadius - cornerRadius / Math.sqrt(2.0)).toInt()
            wrapperLayoutParams.leftMargin = (cornerRadius - cornerRadius / Math.sqrt(2.0)).toInt()
            wrapperView.layoutParams = wrapperLayoutParams
        }
        ImageLoader.load(view.context, imgConfig.build())
        // A click here only sets container as the ad's click and exposure listener; nothing else
        // runs in this handler.
        view.setOnClickListener {
            ad.adClickListener = container
            ad.adExposureListener = container
        }
    }

    /**
     * Shows the first ad's image with a 1000 ms cross-fade; it does nothing when the list is empty
     * or view is null.
     */
    override fun bindPlaceholder(view: View?) {
        if (ads.isEmpty() || view == null)
            return
        val ad = ads[0]
        Glide.with(view.context)
                .load(ad.adIconUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade(1000)
                .into(view.findViewById(R.id.banner_image) as ImageView)
        view.setOnClickListener {
            ad.adClickListener = container
            ad.adExposureListener = container
        }
    }

    override fun replaceAds(ads: List<AdData>) {
        this.ads.clear()
        this.ads.addAll(ads)
        notifyObservers(false)
    }

    /**
     * Ads are matched by adTitle. A match replaces the entry in place without counting as a
     * change, and only new titles are appended. Example: current [A, B] and incoming [B', C] give
     * [A, B', C] and notify with false, while incoming [B'] alone sends no notification unless
     * exactly one ad is held.
     */
    override fun mergeAds(ads: List<AdData>) {
        // 判断是否真正发生变化
        var hasChanged = false
        for (ad in ads) {
            val index = this.ads.indexOfFirst {
                it.adTitle == ad.adTitle
            }
            if (index != -1) {
                this.ads[index] = ad
            } else {
                this.ads.add(ad)
                hasChanged = true
            }
        }
        if (hasChanged) {
            notifyObservers(false)
        } else if (itemCount == 1) {
            notifyObservers(true)
        }
    }

    override fun getAd(position: Int): AdData? {
        return if (position in 0 until ads.size) ads[position] else null
    }

}
