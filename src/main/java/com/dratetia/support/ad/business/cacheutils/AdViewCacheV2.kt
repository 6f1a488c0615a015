/*
 * Holds ad container views paired with their ad IDs. destroyAll clears the children of each view
 * that has a parent, releases every view, then empties the list.
 */
package com.dratetia.support.ad.business.cacheutils

import android.view.ViewGroup
import com.dratetia.support.ad.business.AdContainerView

internal class AdViewCacheV2 {

    private var adViews: MutableList<Pair<String/*AdID*/, AdContainerView>> = mutableListOf()


    fun destroyAll() {
        adViews.forEach {
            val adView = it.second
            if (adView.parent != null) {
                (adView as ViewGroup).removeAllViews()
            }
            adView.releaseViews()
        }
        adViews.clear()
    }

}
