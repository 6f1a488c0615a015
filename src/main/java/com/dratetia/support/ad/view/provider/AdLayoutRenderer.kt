package com.dratetia.support.ad.view.provider

import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdFrameLayout

/**
 * Renders an accepted ad into the splash view: the view inflates layoutId and calls bind; attach
 * runs when the user taps the ad, detach when the view goes away.
 */
abstract class AdLayoutRenderer {

    abstract val layoutId: Int

    abstract fun accepts(data: AdData): Boolean

    abstract fun bind(container: AdFrameLayout, data: AdData)

    open fun attach(container: AdFrameLayout, data: AdData) {}

    open fun detach(container: AdFrameLayout, data: AdData) {}
}
