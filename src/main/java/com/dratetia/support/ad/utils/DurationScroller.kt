/*
 * A Scroller whose scrolls always last the duration stored through setDuration. Any duration a
 * caller passes is ignored, and the stored duration is 0 until it is set.
 */
package com.dratetia.support.ad.utils

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * 可自定义滑动时长的Scroller
 */
internal class DurationScroller (context: Context, interpolator: Interpolator) :
    Scroller(context, interpolator) {
    // 默认滑动速度
    private var duration = 0

    // 设置滑动速度的方法
    fun setDuration(duration: Int) {
        this.duration = duration
    }

    // 重写startScroll方法
    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The parameter shadows the field, so the qualified this selects the stored duration
        // instead of the caller's.
        super.startScroll(startX, startY, dx, dy, this@DurationScroller.duration)
    }

}
