/*
 * Bridges an IndicatorAdAdapter to a ViewPager, letting the wrapped adapter create and bind each
 * page. With more than one ad the page count is Int.MAX_VALUE so the pager can scroll without end,
 * and toRealPosition folds pager positions back onto ad indices. Assigning adapter triggers
 * notifyDataSetChanged, and POSITION_NONE then makes every page rebuild; currentView follows the
 * page last made primary.
 */
package com.dratetia.support.ad.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.viewpagerindicator.O00000o0

internal class AdBannerViewPagerAdapter(adAdapter: IndicatorAdAdapter) : PagerAdapter(), O00000o0 {

    var adapter: IndicatorAdAdapter = adAdapter
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** view in view pager now */
    var currentView: View? = null
        private set

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val realPosition = toRealPosition(position)
        val view = adapter.onCreateView(container, adapter.getItemViewType(realPosition))
        adapter.bindView(view, realPosition)
        // 清除上次的view
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int = when {
        adapter.itemCount > 1 -> Int.MAX_VALUE
        adapter.itemCount == 1 -> 1
        else -> 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    /**
     * Reporting every page as changed forces the pager to recreate all pages after
     * notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun O000000o(): Int = when {
        adapter.isEnabled -> adapter.itemCount
        adapter.itemCount <= 1 -> 0
        else -> adapter.itemCount
    }

    override fun O000000o(index: Int): Int = adapter.indicatorDrawable

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentView = `object` as? View
    }

    /**
     * Example: with 3 ads, pager position 7 maps to ad 1; with no ads it gives -1.
     */
    fun toRealPosition(position: Int): Int = if (adapter.itemCount > 0) position % adapter.itemCount else -1

}
