package com.tormeren.duobao.ui.main.widget

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object CoinSpinAnimator {
    @JvmStatic
    fun startSpinning(view: View?) {
        spin(view)
    }

    /**
     * Null is ignored. Each call starts a new endless linear spin that cancels the view's earlier
     * one, and the animator is not returned, so callers cannot cancel it through this object.
     */
    private fun spin(view: View?) {
        if (view == null) {
            return
        }
        view.visibility = View.VISIBLE
        // 首先创建一个ObjectAnimator，该动画类似属性动画
        // 第一个参数为需要旋转的view
        // 第二个参数为需要旋转的属性 这里为"旋转"的英文
        // 第三、四为动画开始、结束的角度
        val rotateAnim = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f)
        // 旋转一圈的时长 3000ms
        rotateAnim.duration = 3000
        // 动画无限循环执行
        rotateAnim.repeatCount = ObjectAnimator.INFINITE
        // 匀速插值器
        rotateAnim.interpolator = LinearInterpolator()
        rotateAnim.setAutoCancel(true)
        rotateAnim.start()
    }
}
