package com.dratetia.support.ad.view.provider

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdFrameLayout

/**
 * A splash renderer for an SDK ad, which requests and draws the ad itself in render. When the SDK
 * has nothing, fallbackAction (set by the splash view for the next ad of a group) replaces the
 * provider's own image fallback.
 */
abstract class AdProvider2 : AdLayoutRenderer() {

    var isShowing = false
        private set

    val isAttached: Boolean
        get() = isShowing

    /** Whether the SDK shows its own skip button. */
    var isSkipVisible = true
        private set

    var fallbackAction: (() -> Unit)? = null

    fun fallbackSkipAction() = fallbackAction

    fun setSkipVisible(visible: Boolean) {
        isSkipVisible = visible
    }

    fun setAdVisible(visible: Boolean) = setSkipVisible(visible)

    override fun bind(container: AdFrameLayout, data: AdData) = render(container, data)

    open fun render(container: AdFrameLayout, data: AdData) {}

    final override fun attach(container: AdFrameLayout, data: AdData) {
        onShow(container, data)
        isShowing = true
    }

    final override fun detach(container: AdFrameLayout, data: AdData) {
        onHide(container, data)
        isShowing = false
    }

    open fun onShow(container: AdFrameLayout, data: AdData) = onContainerAttached(container, data)

    open fun onHide(container: AdFrameLayout, data: AdData) = onContainerDetached(container, data)

    open fun onContainerAttached(container: AdFrameLayout, data: AdData) {}

    open fun onContainerDetached(container: AdFrameLayout, data: AdData) {}
}
