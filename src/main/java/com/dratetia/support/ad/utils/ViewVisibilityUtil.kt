/*
 * Decides whether a View is visible enough by comparing the size of its visible global rectangle
 * with its full width times height.
 */
package com.dratetia.support.ad.utils

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat

object ViewVisibilityUtil {

    /**
     * 检测View是否可见
     * 可设置最小显示面积，默认为0；
     *
     * @param target target view
     * @param minAreaPercent 可视的最小面积，0～100；0为view从屏幕外入到屏幕边缘检测即通过；小于0或大于100则跳过这一规则。
     */
    fun isVisibleEnough(target: View, minAreaPercent: Float = 0f): Boolean {
        val rect = Rect()

        val globalVisible = ViewCompat.isAttachedToWindow(target) && target.getGlobalVisibleRect(rect)
        if (!globalVisible) {
            return false
        }

        // A percent outside 0 to 100 skips the area rule, so any attached view with some visible
        // part passes.
        if (minAreaPercent !in 0f..100f) {
            return true
        }

        val visibleArea = rect.width() * rect.height()
        //origin area
        val oArea = target.height * target.width

        // The comparison is strict: a 100×100 view with 50×100 visible at 50 percent gives 5000 >
        // 5000, which is false, while at 0 percent any nonzero visible area passes.
        return visibleArea > oArea * minAreaPercent / 100f
    }

}
