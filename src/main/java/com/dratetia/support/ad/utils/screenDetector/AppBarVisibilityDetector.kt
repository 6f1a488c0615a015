/*
 * Decides whether an AdFrameLayout counts as on screen by comparing its visible area with a share
 * of its full area, taken from the current ad's adPriority. It recomputes on view-tree scrolls and
 * on offset changes of the nearest AppBarLayout ancestor. The listener is called only when the
 * state flips. Finding the AppBarLayout needs a parent, so the lookup waits for attachment when
 * there is none yet.
 */
package com.dratetia.support.ad.utils.screenDetector

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.dratetia.support.ad.utils.LogUtil
import com.dratetia.support.ad.view.AdFrameLayout
import com.google.android.material.appbar.AppBarLayout

class AppBarVisibilityDetector(protected val target: AdFrameLayout, listener: VisibilityListener) :
    VisibilityDetector(target, listener), ViewTreeObserver.OnScrollChangedListener {
    private val visibleRect = Rect()
    private val targetRect = Rect()
    private var visible = false
    private var appBarLayout: AppBarLayout? = null

    private val offsetChangedListener: AppBarLayout.OnOffsetChangedListener by lazy {
        object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                updateVisibility()
            }
        }
    }

    private val attachStateListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Removes itself so the ancestor lookup and listener registration happen only once.
            target.removeOnAttachStateChangeListener(this)
            findAppBarAndListen()
        }

        override fun onViewDetachedFromWindow(v: View) {
        }
    }

    init {
        target.viewTreeObserver.addOnScrollChangedListener(this)
        if (target.parent != null) {
            // 只处理被 AppBarLayout 包裹的情况
            findAppBarAndListen()
        } else {
            target.addOnAttachStateChangeListener(attachStateListener)
        }
    }

    override fun isVisible() = visible

    override fun onScrollChanged() {
        updateVisibility()
    }

    override fun updateVisibility() {
        // A detached view always counts as hidden.
        if (!ViewCompat.isAttachedToWindow(target)) {
            notifyHidden()
            return
        }

        // This returns false when no part of the view is visible, which the else branch treats as
        // hidden.
        if (target.getGlobalVisibleRect(targetRect)) {
            visibleRect.set(targetRect)
            targetRect.setEmpty()
            // This local shadows the field. It stays null when there is no current ad or
            // adPriority is outside 0..100, and null falls through to notifyShown.
            var visible: Boolean? = null
            val ad = target.getCurrentAd()
            if (ad != null) {
                LogUtil.info("targetBounds: " + visibleRect.width() + "  " + visibleRect.height())
                val maxHeight = ad.adPriority
                if (maxHeight in 0..100) {
                    // For a 1000x500 view with adPriority 50, the threshold is 250000 px, so a
                    // visible 1000x300 area (300000 px) counts as shown.
                    visible = visibleRect.height() * visibleRect.width() > target.height * target.width * ad.adPriority / 100F
                }
            }
            if (visible == false) {
                notifyHidden()
            } else {
                notifyShown()
            }
        } else {
            // view 在滑动的过程中，有可能处于不可见的位置
            notifyHidden()
        }
    }

    private fun notifyShown() {
        // Only a hidden-to-shown transition calls the listener, so repeated updates do not repeat
        // onScreenEnter.
        if (!visible) {
            visible = true
            listener.onScreenEnter()
        }
    }

    private fun notifyHidden() {
        if (visible) {
            visible = false
            listener.onScreenExit()
        }
    }

    private fun findAppBarAndListen() {
        appBarLayout = findAppBarLayout(target)
        appBarLayout?.addOnOffsetChangedListener(offsetChangedListener)
    }

    /**
     * Walks up the parent chain recursively. It returns null once a parent is missing or is not a
     * View.
     */
    private fun findAppBarLayout(v: View?): AppBarLayout? {
        val parent = v?.parent ?: return null
        if (parent is AppBarLayout) {
            return parent
        }
        if (parent is View) {
            return findAppBarLayout(parent)
        }
        return null
    }

    /**
     * Clears the flag without calling the listener, so the next visible update calls onScreenEnter
     * again.
     */
    override fun reset() {
        targetRect.setEmpty()
        visibleRect.setEmpty()
        visible = false
    }

    /**
     * Detaches all three listeners registered by this detector.
     */
    override fun unbind() {
        target.viewTreeObserver.removeOnScrollChangedListener(this)
        target.removeOnAttachStateChangeListener(attachStateListener)
        appBarLayout?.removeOnOffsetChangedListener(offsetChangedListener)
    }

}
