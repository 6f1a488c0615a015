package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import com.dratetia.support.ad.utils.DurationScroller

/**
 * Pager of the auto-scrolling ad banners: tells its owner when a finger goes down and up (to pause
 * the auto-scroll), can be locked against swiping (canScroll), and pages at a set speed.
 */
class AdBannerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    interface TouchListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onTouchCancel()
    }

    private var canScroll = true
    private var touchListener: TouchListener? = null

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    fun setTouchListener(listener: TouchListener?) {
        touchListener = listener
    }

    /** Every page change, by hand or by code, then takes duration milliseconds. */
    fun setViewPagerScrollSpeed(duration: Int) {
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            field.set(this, DurationScroller(context, DecelerateInterpolator()).apply { setDuration(duration) })
        } catch (ignore: Exception) {
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onTouchDown()
            MotionEvent.ACTION_UP -> touchListener?.onTouchUp()
            MotionEvent.ACTION_CANCEL -> touchListener?.onTouchCancel()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = canScroll && super.onTouchEvent(ev)
}
