/*
 * Shows GDT ads as a paged banner that turns pages on its own while it is on screen and at least
 * STARTED. The adapter holds the ads. The base group's ads list and lifecycle hooks push changes
 * into it, and hideIfEmpty settles visibility, restarts the current ad's countdown and schedules
 * the next page. One posted AutoScrollTask drives paging: each run moves one page and schedules
 * itself again, and pauseCounter removes it.
 */
package com.dratetia.support.ad.gdt.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.view.AdBannerViewPager
import com.dratetia.support.ad.view.AdBaseViewGroup

class GDTBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AdBaseViewGroup(context, attrs, 0) {

    /**
     * Created and added as a child during construction, so it exists before the adapter is set.
     */
    private val viewPager = AdBannerViewPager(context).also {
        addView(it)
        it.addOnPageChangeListener(PageChangeListener(this))
    }
    /**
     * Banner自动轮播的间隔时长
     */
    var scrollInterval = 0L
    /**
     * Both timestamps are in milliseconds from System.currentTimeMillis, written by pauseScroll
     * and by page selection.
     */
    private var lastTouchTime: Long = 0
    private var lastPageSelectTime: Long = 0

    /**
     * The setter also installs the adapter on viewPager and makes this banner the container its
     * ads report to; reading it before it is set throws.
     */
    var adapter: GDTBannerViewPagerAdapter
        get() = adapterField
        set(value) {
            adapterField = value
            value.listener = this
            viewPager.adapter = adapterField
        }

    private lateinit var adapterField: GDTBannerViewPagerAdapter
    private var autoScrollTask: AutoScrollTask = AutoScrollTask()

    override fun onAdsChanged() {
        adapter.setAds(ads)
        // A non-empty list makes the banner visible; hideIfEmpty then settles visibility either way.
        if (ads.isNotEmpty()) {
            visibility = View.VISIBLE
        }
        hideIfEmpty()
    }

    override fun onAdsUpdated(adData: List<AdData>) {
        adapter.updateAds(adData)
    }

    /**
     * Switches only between VISIBLE and GONE; an INVISIBLE banner keeps its visibility.
     */
    override fun hideIfEmpty() {
        if (adapter.count == 0) {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        } else {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
            }
        }

        // Countdown and scrolling resume only while the banner is on screen and the lifecycle is
        // at least STARTED.
        if (onScreenDetector.isVisible && lifecycleBinder.isAtLeast(Lifecycle.State.STARTED)) {
            currentAd?.let {
                counter.startCountDown(it.adTitle)
            }
        }
        scheduleScroll(scrollInterval)
    }

    override fun pauseCounter() {
        super.pauseCounter()
        pauseScroll()
    }

    override fun getCurrentAd(): AdData? {
        return adapter.getAd(viewPager.currentItem)
    }

    /**
     * Removes any pending task before posting, so at most one scroll is queued; with 0 or 1 pages
     * swiping is turned off and nothing is posted. An interval of 0 runs the task on the next
     * message loop.
     */
    private fun scheduleScroll(delay: Long) {
        if (onScreenDetector.isVisible && lifecycleBinder.isAtLeast(Lifecycle.State.STARTED)) {
            if (adapter.count > 1) {
                viewPager.canScroll = true
                removeCallbacks(autoScrollTask)
                postDelayed(autoScrollTask, delay)
            } else {
                viewPager.canScroll = false
            }
        }
    }

    private fun scrollToNext() {
        if (adapter.count > 1) {
            // Wraps to the first page, e.g. with 3 ads item 2 goes to (2 + 1) % 3 = 0.
            viewPager.setCurrentItem((viewPager.currentItem + 1) % adapter.count, true)
            scheduleScroll(scrollInterval)
        }
    }

    private fun pauseScroll() {
        removeCallbacks(autoScrollTask)
        lastTouchTime = System.currentTimeMillis()
    }

    /**
     * Restarts scrolling and makes the adapter refresh its ads each time the lifecycle starts.
     */
    override fun onStart() {
        super.onStart()
        scheduleScroll(scrollInterval)
        adapter.onAdsChanged()
    }

    override fun onCreate() {
        super.onCreate()
        // Destroys the native ads held by the adapter.
        adapter.destroyNativeAds()
    }

    // 自动轮播到下一页
    private inner class AutoScrollTask : Runnable {
        override fun run() {
            scrollToNext()
        }
    }

    /**
     * A nested class has no outer reference, so the banner is passed in explicitly.
     */
    private class PageChangeListener(private val banner: GDTBannerView) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            banner.lastPageSelectTime = System.currentTimeMillis()
            // 暂停所有计时位，只让当前可见Item的倒计时继续执行
            banner.counter.pauseAll()
            if (banner.onScreenDetector.isVisible && banner.visibility == View.VISIBLE) {
                banner.adapter.getAd(position)?.let {
                    if (it is CLAdData) {
                        // A CLAdData keyed current_gdt_view keeps its own close listener; every
                        // other ad closes through the banner.
                        if (it.key != "current_gdt_view") {
                            it.adCloseListener = banner
                        }
                    } else {
                        it.adCloseListener = banner
                    }
                    // 重新启动当前广告的计时
                    banner.counter.startCountDown(it.adTitle)
                }
            }
        }
    }

}
