/*
 * A Visibility transition that slides views vertically, off the scene root toward the edge nearer
 * their position. Screen bounds are captured at both the start and the end. onAppear animates from
 * off-screen to the view's current translationY, and onDisappear animates the reverse. A
 * transition listener restores translationY after each run.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Path
import android.graphics.Rect
import android.os.Build
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi

/**
 * 抽屉状移动
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PieceSlideTransition: Visibility() {
    companion object {
        private const val PROPNAME_BOUNDS = "clad:pieceSlide:bounds"
    }

    /**
     * Reusable buffer for the scene root's screen position, overwritten on every getSlideDistance
     * call.
     */
    private val location = IntArray(2)


    override fun captureStartValues(transitionValues: TransitionValues) {
        super.captureStartValues(transitionValues)
        captureBounds(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        super.captureEndValues(transitionValues)
        captureBounds(transitionValues)
    }

    override fun onAppear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // Without end values there is nothing to measure, so the view appears without animation.
        if (endValues == null) {
            return null
        }
        val bound = endValues.values[PROPNAME_BOUNDS] as Rect
        val endY = view.translationY
        val startY = getSlideDistance(sceneRoot, bound, view)
        return createSlideAnimator(view, startY, endY)
    }

    override fun onDisappear(sceneRoot: ViewGroup, view: View, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null) {
            return null
        }
        val bound = startValues.values[PROPNAME_BOUNDS] as Rect
        val startY = view.translationY
        val endY = getSlideDistance(sceneRoot, bound, view)
        return createSlideAnimator(view, startY, endY)
    }

    /**
     * 返回将view移出当前Window的距离
     */
    private fun getSlideDistance(sceneRoot: ViewGroup, viewBounds: Rect, view: View): Float {
        sceneRoot.getLocationOnScreen(location)
        val actualTop = location[1]
        // The pivot is the epicenter's center Y if one is set, otherwise the root's vertical
        // center on screen, including its translationY.
        val pivot = epicenter?.centerY() ?: (actualTop + sceneRoot.height / 2.0F + Math.round(sceneRoot.translationY)).toInt()
        val distance: Float
        // A view whose center lies below the pivot leaves past the root's bottom; any other view
        // leaves upward.
        if (viewBounds.centerY() - pivot > 0) {
            // Example: root top 100, height 800, translationY 0 and view top 600 give a distance of 300.
            distance = actualTop + sceneRoot.height + view.translationY - viewBounds.top
        } else {
            // Example: a bottom edge at screen Y 300 with translationY 0 gives -300, which lifts
            // the view until its bottom reaches the screen top.
            distance = view.translationY - viewBounds.bottom
        }
        return distance
    }

    private fun captureBounds(values: TransitionValues) {
        val view = values.view
        val pos = IntArray(2)
        view.getLocationOnScreen(pos)
        // Bounds are in screen coordinates, so they can be compared with the root's screen
        // position.
        values.values[PROPNAME_BOUNDS] = Rect(pos[0], pos[1], pos[0] + view.width, pos[1] + view.height)
    }

    /**
     * 创建进出动画
     */
    private fun createSlideAnimator(view: View, startY: Float, endY: Float): Animator {
        val originalY = view.translationY
        // Only Y changes along the path, so translationX holds steady while the path drives both
        // properties.
        val path = Path().apply {
            moveTo(view.translationX, startY)
            lineTo(view.translationX, endY)
        }
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, View.TRANSLATION_Y, path)
        animator.duration = duration
        animator.interpolator = interpolator
        // Make sure that we reset the view's position when the Transition ends
        addListener(object : Transition.TransitionListener {
            override fun onTransitionEnd(transition: Transition) {
                view.translationX = view.translationX
                view.translationY = originalY
                removeListener(this)
            }
            override fun onTransitionCancel(transition: Transition) {}
            override fun onTransitionPause(transition: Transition) {}
            override fun onTransitionResume(transition: Transition) {}
            override fun onTransitionStart(transition: Transition) {}
        })
        return animator
    }
}
