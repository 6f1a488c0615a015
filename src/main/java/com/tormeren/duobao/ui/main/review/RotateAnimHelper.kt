/*
 * Starts an endless linear 0–360° spin on a view, one turn every 3000 ms.
 */
package com.tormeren.duobao.ui.main.review

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object RotateAnimHelper {
    @JvmStatic
    fun startRotate(view: View?) {
        rotate(view)
    }

    private fun rotate(view: View?) {
        // A null view is ignored.
        if (view == null) {
            return
        }
        // The view is made visible first, so a hidden spinner appears when it starts.
        view.visibility = View.VISIBLE
        val animator: ObjectAnimator
        animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f)
        animator.duration = 3000
        // The animation repeats with no end. The animator is local, so each call starts another
        // one on the same view.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()

    }
}
