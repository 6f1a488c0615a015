/*
 * Base for detectors that track whether a view is on screen and report entering and leaving
 * through a VisibilityListener.
 */
package com.dratetia.support.ad.utils.screenDetector

import android.view.View

abstract class VisibilityDetector(
    private val target: View,
    protected val listener: VisibilityListener
) {

    abstract fun isVisible(): Boolean

    abstract fun updateVisibility()

    abstract fun unbind()

    abstract fun reset()
}
