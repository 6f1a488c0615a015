/*
 * Base for toolbar action providers that wraps each item's action view in a FrameLayout styled
 * with actionButtonStyle, lets subclasses fill it and keeps it in actionContainer.
 */
package com.dratetia.libraries.clui.toolbar

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ActionProvider
import com.dratetia.libraries.clui.R

abstract class CLActionProvider(context: Context) : ActionProvider(context) {

    var actionContainer: ViewGroup? = null

    /**
     * The no-argument variant always returns null, so views come only from the per-item overload.
     */
    final override fun onCreateActionView(): View? {
        return null
    }

    final override fun onCreateActionView(forItem: MenuItem): View? {
        val container = FrameLayout(context, null, R.attr.actionButtonStyle)
        onCreateActionView(forItem, container)
        actionContainer = container
        return actionContainer
    }

    abstract fun onCreateActionView(forItem: MenuItem, parent: ViewGroup)

}
