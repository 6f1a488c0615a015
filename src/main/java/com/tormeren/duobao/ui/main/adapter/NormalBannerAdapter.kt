/*
 * Supplies ViewPager pages for the traffic-coin banners. Each page is an inflated image whose
 * width is the screen width minus 32dp, with its height set from the aspect ratio of the first
 * parsed banner. Tapping a page records a click event and opens the banner link. setItems swaps
 * the data, and POSITION_NONE in getItemPosition rebuilds all pages. With more than one banner,
 * the pager count is Integer.MAX_VALUE and positions wrap by modulo.
 */
package com.tormeren.duobao.ui.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.main.NormalBanner
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.utils.ImageSizeParser
import com.dratetia.support.clutils.utils.image.ImageSize
import com.dratetia.support.clutils.utils.DisplayUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.viewpagerindicator.O00000o0

/**
 * 流量币banner适配器
 */
class NormalBannerAdapter(private val viewPager: ViewPager) : PagerAdapter(), O00000o0 {

    private val items: MutableList<NormalBanner> = arrayListOf()

    fun setItems(banners: List<NormalBanner>) {
        items.clear()
        items.addAll(banners)
        notifyDataSetChanged()
    }

    private var imageSize: ImageSize? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val itemView = inflater.inflate(R.layout.widget_banner_item, container, false)

        val imageView = itemView.findViewById<SimpleDraweeView>(R.id.banner_image_view)
        // Maps any pager position onto the list cyclically; for example, position 10 with 4
        // banners gives index 2.
        val banner = items[position % items.size]
        if (imageSize == null) {
            // Parsed only while imageSize is null. setItems does not reset it, so banners set
            // later still use the first ratio.
            imageSize = ImageSizeParser.parseImageSize(banner.imgUrl)
        }
        imageSize?.let {
            if (it.width > 0 && it.height > 0) {
                val bili = it.height.toDouble() / it.width
                val layoutParams = imageView.layoutParams as FrameLayout.LayoutParams
                // If 32dp is 96px, a 1080px screen gives a width of 984. A 750x300 image then
                // gives a height of (984 * 0.4).toInt() = 393.
                layoutParams.width = container.context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(32f)
                layoutParams.height = (layoutParams.width * bili).toInt()
                imageView.layoutParams = layoutParams
            }
        }
        if (!banner.imgUrl.isNullOrEmpty()) {
            imageView.setImageURI(banner.imgUrl)
        }

        imageView.setOnClickListener {
            EventTracker.trackEvent(container.context, "db_page_click", "流量币banner点击")
            CommonBrowserActivity.startWithUrl(container.context, banner.link)
        }

        container.addView(itemView)
        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Single-banner or empty lists keep their real size, so one banner does not scroll onto copies
     * of itself.
     */
    override fun getCount(): Int {
        if (items.size <= 1) {
            return items.size
        }
        return Integer.MAX_VALUE
    }

    /**
     * 圆点指示器数量
     */
    override fun O000000o(): Int {
        // Fewer than two banners report no dots, which matches the non-looping case above.
        if (items.size <= 1) {
            return 0
        }
        return items.size
    }

    /**
     * 圆点指示器资源icon
     */
    override fun O000000o(index: Int): Int {
        return R.drawable.selector_main_fragment_banner_indicator
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
