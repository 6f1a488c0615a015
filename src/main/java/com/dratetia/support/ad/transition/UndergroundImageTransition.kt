/*
 * Animates a view's top and bottom edges between layout bounds captured at the start and at the
 * end. A ValueAnimator sets view.top on every frame and passes the same value as the offset of an
 * UndergroundDrawable background. An ObjectAnimator drives the "bottom" property, and an
 * AnimatorSet runs both together, flagging the drawable as animating for the whole run. Listeners
 * clear themselves when the run ends.
 */
package com.dratetia.support.ad.transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Build
import android.transition.Transition
import android.transition.TransitionValues
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import com.dratetia.support.ad.view.UndergroundDrawable

/**
 * 地下状态动画
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class UndergroundImageTransition: Transition() {
    companion object {
        private const val  PROPNAME_BOUNDS = "clad:undergroundImage:bounds"
    }

    /**
     * Keeps the view's top and the drawable's offset in step on every frame.
     */
    internal class UndergroundUpdateListener(private val view:View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val top = animation.animatedValue as Int
            view.top = top
            if (view.background is UndergroundDrawable) {
                (view.background as UndergroundDrawable).setOffset(top)
            }
        }
    }

    private class UndergroundAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            if (view.background is UndergroundDrawable) {
                (view.background as UndergroundDrawable).setAnimating(true)
            }
        }

        /**
         * Turns the drawable's animating flag off and clears this set's listeners, so a finished
         * set keeps no reference to the view.
         */
        override fun onAnimationEnd(animation: Animator?) {
            if (view.background is UndergroundDrawable) {
                (view.background as UndergroundDrawable).setAnimating(false)
            }
            animation?.removeAllListeners()
        }
    }

    /**
     * Drops the update listener and itself after the run, so the animator holds no reference to
     * the view.
     */
    internal class SelfRemovingAnimatorListener(private val animator: ValueAnimator) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
        }
    }


    override fun captureStartValues(transitionValues: TransitionValues) {
        captureBounds(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureBounds(transitionValues)
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if(startValues == null || endValues == null)
            return null
        val startVals = startValues.values
        val endVals = endValues.values
        // If bounds were not captured for either state, no animation runs.
        val bounds = startVals[PROPNAME_BOUNDS] as? Rect ?: return null
        val endBounds = endVals[PROPNAME_BOUNDS] as? Rect ?: return null
        val view = endValues.view
        // Start edges are clamped to the root: the bottom to at most its height, and the top
        // (next) to at least 0. Example: start 0..900 clipped from -50..900 in an 800-high root,
        // ending at 100..400, animates the top 0→100 and the bottom 800→400.
        val startBottom = if(bounds.bottom < sceneRoot.height) bounds.bottom else sceneRoot.height

        val set = AnimatorSet()
        val updateAnimator = ValueAnimator.ofInt(if(bounds.top >= 0) bounds.top else 0, endBounds.top)
        val bottomAnimator = ObjectAnimator.ofInt(view, "bottom", startBottom, endBounds.bottom)

        updateAnimator.addUpdateListener(UndergroundUpdateListener(view))
        updateAnimator.addListener(SelfRemovingAnimatorListener(updateAnimator))

        set.playTogether(updateAnimator, bottomAnimator)
        // Transition reports -1 when no duration is set, in which case the AnimatorSet keeps its
        // own default.
        if (duration >= 0) set.duration = duration
        set.interpolator = interpolator
        set.addListener(UndergroundAnimatorListener(view))
        return set
    }

    private fun captureBounds(values: TransitionValues) {
        val view = values.view
        // Bounds are skipped only for a view that is gone, not laid out and of zero height, and
        // createAnimator then returns null.
        if (view.isLaidOut || view.visibility != View.GONE || view.height != 0) {
            values.values.put(PROPNAME_BOUNDS, Rect(view.left, view.top, view.right, view.bottom))
        }
    }

}
