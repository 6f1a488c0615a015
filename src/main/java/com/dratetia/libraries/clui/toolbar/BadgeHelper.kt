/*
 * Keeps one lazily built BadgeDrawable attached to at most one view at a time, moving or detaching
 * it on request. It also turns off clipping on that view's containers, so drawing past the view's
 * bounds is not cut off.
 */
package com.dratetia.libraries.clui.toolbar

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.dratetia.libraries.clui.badge.BadgeDrawable

internal class BadgeHelper(private val context: Context) {

    /**
     * Built on first use without any locking, so access is assumed to stay on one thread.
     */
    private val badgeLazy = lazy(LazyThreadSafetyMode.NONE) {
        BadgeDrawable.create(context)
    }

    private var attachedView: View? = null

    private val badge get() = badgeLazy.value

    /**
     * Passing the same view again changes nothing, a different view moves the badge there, and
     * null detaches it. The badge is returned in every case, even when it is attached nowhere.
     */
    fun attach(view: View?): BadgeDrawable {
        if (attachedView != null) {
            if (view != null) {
                if (attachedView != view) {
                    val preView = attachedView
                    badge.detachFrom(preView!!)
                    badge.attachTo(view)
                    attachedView = view
                    disableClipping(view)
                }
            } else {
                if (attachedView != null) {
                    badge.detachFrom(attachedView!!)
                    attachedView = null
                }
            }
        } else {
            if (view != null) {
                attachedView = view
                badge.attachTo(view)
                disableClipping(view)
            }
        }
        return badge
    }

    fun removeBadge(view: View) {
        if (attachedView == view) {
            badge.detachFrom(view)
            attachedView = null
        }
    }

    /**
     * Walks up through the parent ViewGroups and stops below a ClToolbar parent. A plain View
     * begins the walk at its parent.
     */
    private fun disableClipping(view: View) {
        if (view is ViewGroup) {
            view.clipToPadding = false
            view.clipChildren = false
            if (view.parent !is ClToolbar && view.parent is ViewGroup) {
                disableClipping(view.parent as View)
            }
        } else {
            disableClipping(view.parent as ViewGroup)
        }
    }
}
