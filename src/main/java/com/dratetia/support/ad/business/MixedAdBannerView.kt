/*
 * Shows a pager of ads whose items may be of mixed kinds (group, Pangolin, GDT or plain ads) and
 * advances it automatically every scrollInterval milliseconds. The base class delivers ad lists
 * through onAdsChanged, onAdsFirstLoad and onAdsUpdated. These feed the adapter and then
 * hideIfEmpty, which sets visibility, restarts the current ad's countdown and schedules the scroll
 * task. Selecting a page pauses all countdowns and starts one for the new page; a touch cancels
 * scrolling and release resumes it. Auto-scroll runs only while the bound lifecycle is at least
 * STARTED and the adapter holds more than one ad.
 */
package com.dratetia.support.ad.business

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.business.adapter.MixedAdBannerAdapter
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.gdt.data.GDTAdData
import com.dratetia.support.ad.pangolin.data.PangolinAdData
import com.dratetia.support.ad.view.AdBannerViewPager
import com.dratetia.support.ad.view.AdBaseViewGroup

/**
 * 可以混用物料类型的广告容器
 */
class MixedAdBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : AdBaseViewGroup(context, attrs, defStyleAttr) {

    private val pager: AdBannerViewPager
    /**
     * Delay between automatic page advances in milliseconds; touch release also tries to keep each
     * page on screen for about this long.
     */
    var scrollInterval = 5123L

    /**
     * Both are wall-clock milliseconds; lastTouchTime is written through stopAutoScroll, on touch
     * down and on pauseCounter.
     */
    private var lastPageSelectTime = 0L
    private var lastTouchTime = 0L

    var adapter: MixedAdBannerAdapter = MixedAdBannerAdapter(this)
        set(value) {
            field = value
            // Keeps the pager bound to whichever adapter is current.
            pager.adapter = field
        }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            lastPageSelectTime = System.currentTimeMillis()
            // Every countdown is paused first, so only the newly selected ad counts down, and only
            // while the banner is on screen and VISIBLE.
            counter.pauseAll()
            if (onScreenDetector.isVisible() && visibility == View.VISIBLE) {
                val ad = adapter.getAd(position)
                if (ad is AdGroupData) {
                    val list = ad.ads
                    if (!list.isNullOrEmpty()) {
                        // For a group, only its last entry is checked for the fail-view key.
                        val last = list[list.size - 1] as CLAdData
                        if (last.key == "current_fail_view") {
                            last.adCloseListener = this@MixedAdBannerView
                        }
                    }
                    counter.startCountDown(ad.adTitle)
                } else if (ad is PangolinAdData) {
                    if (ad.key == "current_fail_view") {
                        ad.adCloseListener = this@MixedAdBannerView
                    }
                    counter.startCountDown(ad.adTitle)
                } else if (ad is GDTAdData) {
                    if (ad.key == "current_fail_view") {
                        ad.adCloseListener = this@MixedAdBannerView
                    }
                    counter.startCountDown(ad.adTitle)
                } else {
                    ad?.let {
                        if (it !is GDTAdData && it !is PangolinAdData && it !is AdGroupData) {
                            it.adCloseListener = this@MixedAdBannerView
                        }
                        // Countdowns are keyed by adTitle for every kind of ad.
                        counter.startCountDown(it.adTitle)
                    }
                }
            }
        }
    }

    private val autoScrollTask = object : Runnable {
        override fun run() {
            advanceToNextAd()
            // With exactly one ad the task stops rescheduling itself; with none the banner hides.
            if (adapter.count > 1) {
                postDelayed(this, scrollInterval)
            } else if (adapter.count == 0) {
                visibility = View.GONE
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.clad_mixed_banner_view, this)
        pager = findViewById(R.id.ad_marquee_viewpager)
        pager.adapter = adapter
        pager.setViewPagerScrollSpeed(800)
        // ids comes from the base class; keeping one page per id offscreen lets the ViewPager
        // retain those pages instead of recreating them while swiping.
        if (ids.isNotEmpty()) {
            pager.offscreenPageLimit = ids.size
        }
        pager.setTouchListener(object : AdBannerViewPager.TouchListener {
            override fun onTouchDown() {
                stopAutoScroll()
            }

            override fun onTouchUp() {
                if (adapter.count > 1) {
                    // Resumes so the page stays on screen for about scrollInterval. With 5123 ms,
                    // a page selected at 10000 and touched at 12000 waits 5123 - 2000 = 3123 ms.
                    // If 4123 ms or more had passed, it waits a fixed 1000 ms instead.
                    val scroll = if (lastTouchTime - lastPageSelectTime >= scrollInterval - 1000) {
                        1000L
                    } else {
                        scrollInterval - lastTouchTime + lastPageSelectTime
                    }
                    scheduleAutoScroll(scroll)
                }
            }

            override fun onTouchCancel() {
                onTouchUp()
            }
        })
        pager.addOnPageChangeListener(pageChangeListener)
    }

    override fun getCurrentAd(): AdData? {
        return adapter.getAd(pager.currentItem)
    }

    override fun onAdsChanged() {
        adapter.setAds(ads)
        // An empty list only clears the adapter, and visibility is left as it was.
        if (ads.isNotEmpty()) {
            visibility = View.VISIBLE
            hideIfEmpty()
        }
    }

    override fun onAdsFirstLoad() {
        if (ads.isEmpty()) return
        val ad = ads[0]
        // Only plain ads get this view as close listener; group, Pangolin and GDT ads get it per
        // page in onPageSelected, and only when keyed as the fail view.
        if (ad !is GDTAdData && ad !is PangolinAdData && ad !is AdGroupData) {
            ad.adCloseListener = this
        }
    }

    override fun onAdsUpdated(adData: List<AdData>) {
        adapter.updateAds(adData)
        hideIfEmpty()
        // With a single ad no auto-scroll page change follows, so the listener is attached here
        // instead of relying on onPageSelected.
        if (ads.size == 1) {
            val ad = ads[0]
            if (ad !is GDTAdData && ad !is PangolinAdData && ad !is AdGroupData) {
                ad.adCloseListener = this
            }
        }
    }

    override fun hideIfEmpty() {
        if (adapter.count == 0) {
            // Only switches between VISIBLE and GONE; an INVISIBLE banner is left untouched.
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        } else {
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
            }
        }
        if (onScreenDetector.isVisible() && lifecycleBinder.isStateAtLeast(Lifecycle.State.STARTED)) {
            currentAd?.let {
                counter.startCountDown(it.adTitle)
            }
        }
        // Called on every load or update, which restarts the full delay for the current page.
        scheduleAutoScroll(scrollInterval)
    }

    override fun pauseCounter() {
        super.pauseCounter()
        stopAutoScroll()
    }

    override fun onCreate() {
        super.onCreate()
        adapter.refreshAdViews()
    }

    override fun onStart() {
        super.onStart()
        scheduleAutoScroll(scrollInterval)
    }

    private fun scheduleAutoScroll(scroll: Long) {
        if (lifecycleBinder.isStateAtLeast(Lifecycle.State.STARTED)) {
            if (adapter.count > 1) {
                pager.setCanScroll(true)
                // Removing first keeps at most one pending task, so repeated calls restart the
                // delay instead of stacking advances.
                removeCallbacks(autoScrollTask)
                postDelayed(autoScrollTask, scroll)
            } else {
                // With one ad or none, manual swiping is disabled as well.
                pager.setCanScroll(false)
            }
        }
    }

    private fun advanceToNextAd() {
        if (adapter.count > 1) {
            pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }

    private fun stopAutoScroll() {
        removeCallbacks(autoScrollTask)
        // Records the stop time that onTouchUp uses to work out the remaining delay.
        lastTouchTime = System.currentTimeMillis()
    }
}
