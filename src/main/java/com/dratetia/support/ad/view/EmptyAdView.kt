/*
 * Stands in as an ad view that never holds an ad. It has no counters to pause and never hides
 * itself.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.dratetia.support.ad.data.AdData

/** 空广告View */
class EmptyAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : AdFrameLayout(context, attrs, defStyleAttr) {

    override fun getCurrentAd(): AdData? = null

    override fun hideIfEmpty() {
    }

    override fun pauseCounter() {
    }
}
