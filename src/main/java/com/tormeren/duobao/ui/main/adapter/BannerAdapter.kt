/*
 * Supplies ViewPager pages for home-page banners. Each page shows one banner image at full screen
 * width and opens the banner's link when tapped. setItems replaces the list, and getItemPosition
 * then forces every page to be rebuilt. With two or more banners, getCount and the modulo in
 * instantiateItem make paging loop without end.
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
import com.facebook.drawee.view.SimpleDraweeView
import com.viewpagerindicator.O00000o0

/**
 * 首页banner适配器
 */
class BannerAdapter(private val viewPager: ViewPager) : PagerAdapter(), O00000o0 {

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
        // Wraps the large pager position onto the list: with 3 banners, position 7 gives 7 % 3 =
        // 1. An empty list makes getCount return 0, so no page is requested.
        val banner = items[position % items.size]
        if (imageSize == null) {
            // The ratio is parsed once, from whichever banner is instantiated first, and is reused
            // for every later page.
            imageSize = ImageSizeParser.parseImageSize(banner.imgUrl)
        }
        imageSize?.let {
            if (it.width > 0 && it.height > 0) {
                // This is the height-to-width ratio: a 750x300 image gives 0.4, so on a
                // 1080px-wide screen the view becomes 432px tall.
                val bili = it.height.toDouble() / it.width
                val layoutParams = imageView.layoutParams as FrameLayout.LayoutParams
                layoutParams.width = container.context.resources.displayMetrics.widthPixels
                layoutParams.height = (layoutParams.width * bili).toInt()
                imageView.layoutParams = layoutParams
            }
        }
        if (!banner.imgUrl.isNullOrEmpty()) {
            imageView.setImageURI(banner.imgUrl)
        }

        // The listener captures this page's banner, so the tap is tracked and then opens that
        // banner's link.
        imageView.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "首页banner点击")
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

    override fun getCount(): Int {
        if (items.size <= 1) {
            return items.size
        }
        // Two or more banners report Integer.MAX_VALUE so the pager can keep scrolling. One or
        // none report the real size, so there is no wrapping.
        return Integer.MAX_VALUE
    }

    /**
     * 圆点指示器数量
     */
    override fun O000000o(): Int {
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
        // Marks every page as stale on notifyDataSetChanged, so setItems results appear instead of
        // old cached views.
        return PagerAdapter.POSITION_NONE
    }
}
