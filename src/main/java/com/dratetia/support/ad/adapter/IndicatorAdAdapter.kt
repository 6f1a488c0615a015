/*
 * Adds indicator settings to AdAdapter: a drawable resource and an enabled flag, which is true by
 * default.
 */
package com.dratetia.support.ad.adapter

import com.dratetia.support.ad.R
import com.dratetia.support.ad.view.AdContainer

abstract class IndicatorAdAdapter(container: AdContainer) : AdAdapter(container) {

    open val indicatorDrawable: Int = R.drawable.clad_indicate_drawable

    open val isEnabled: Boolean = true

}
