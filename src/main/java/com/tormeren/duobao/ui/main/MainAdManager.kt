/*
 * Holds one app-wide MainAdLoader tied to the activity passed to init and destroys it when that
 * activity is destroyed. release rebuilds the ad with the default code.
 */
package com.tormeren.duobao.ui.main

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cn.branonex.adstatistic.AdStatistics
import com.dratetia.support.ad.business.AdContainerView

object MainAdManager {

    var adLoader: MainAdLoader? = null
        private set

    fun init(activity: FragmentActivity) {
        val loader = MainAdLoader(activity)
        adLoader = loader
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && adLoader === loader) {
                loader.destroy()
                adLoader = null
            }
        })
    }

    fun takeAdView(): AdContainerView? {
        val adView = adLoader?.adView
        if (adView?.parent != null && adView.parent is ViewGroup) {
            (adView.parent as ViewGroup).removeAllViews()
        }
        return adLoader?.adView
    }

    fun release() {
        adLoader?.destroy()
        loadDefaultAd()
    }

    fun loadDefaultAd() {
        // A null onFailed bypasses loadAd's reuse shortcut, so each call starts a fresh request
        // and its failures are not reported.
        adLoader?.loadAd(AdStatistics.adCode, null)
    }

}
