/*
 * Spins a view endlessly around its centre, making it visible first, and ignores a null view.
 */
package com.tormeren.duobao.ui.main.provider

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

fun startRotation(view: View?) {
    startRotationAnimation(view)
}

private fun startRotationAnimation(view: View?) {
    if (view == null) return

    view.visibility = View.VISIBLE

    // Each call starts a new animator and returns no handle to it. The view turns once every 3000
    // ms at a constant speed.
    val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
    rotationAnimator.duration = 3000
    rotationAnimator.repeatCount = ValueAnimator.INFINITE
    rotationAnimator.interpolator = LinearInterpolator()
    rotationAnimator.start()
}
