/*
 * Shows an ad in a lazily built container view and runs the load callback from whichever happens
 * first: a three-second timer, a missing ad code, or the default view appearing. The timedOut flag
 * is the guard all three paths check and set, so the callback fires once per load. destroy sets
 * the same flag and clears the handler, so later events skip the callback.
 */
package com.tormeren.duobao.ui.main

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import cn.branonex.adstatistic.AdStatistics
import com.dratetia.support.ad.business.AdContainerView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.SimpleAdStateListener

class AdController(context: FragmentActivity) {
    /**
     * Lazy creation defers reading activity until first use, since that field is initialized after
     * this one.
     */
    val adView: AdContainerView by lazy {
        AdContainerView(activity)
    }

    private var timedOut = false
    private var loadCallback : (() -> Unit)? = null
    private var adCallback: (() -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    private val activity: FragmentActivity = context

    fun getAdCallback(): (() -> Unit)? {
        return adCallback
    }

    fun loadAd(type: Int, callback: (() -> Unit)?) {
        loadCallback = callback
        timedOut = false
        // Drops a timer left by an earlier loadAd so it cannot fire this load's callback.
        handler.removeCallbacksAndMessages(null)
        // Fall back to the callback if nothing has shown within 3 seconds
        handler.postDelayed({
            if (!timedOut) {
                timedOut = true
                callback?.invoke()
            }
        }, 3000)

        val adCode = AdStatistics.EventRecorder.adCode
        // With no ad code, the callback runs at once and the view is never built.
        if (adCode.isNullOrBlank()) {
            if (!timedOut) {
                timedOut = true
                callback?.invoke()
            }
            return
        }
        adView.setTypeProvidersRange(10001, type)
        adView.createAdView(
            activity,
            arrayOf(adCode),
            object : SimpleAdStateListener() {
                override fun onDefaultViewShow() {
                    if (!timedOut) {
                        timedOut = true
                        callback?.invoke()
                    }
                }

                override fun onAdShow(data: AdData) {
                    AdStatistics.EventRecorder.dispatchType("8")
                }

                override fun onAdClick(data: AdData) {
                    AdStatistics.EventRecorder.dispatchType("9")
                    getAdCallback()?.invoke()
                }
            })
    }

    fun destroy() {
        // Empties the whole parent, not only this view.
        if (adView.parent != null) {
            (adView.parent as ViewGroup).removeAllViews()
        }
        adView.releaseViews()
        handler.removeCallbacksAndMessages(null)
        // Setting the flag makes any pending default-view event skip the callback.
        timedOut = true
        adCallback = null
        loadCallback = null
    }

    fun refreshAd() {
        adView.resetAdView()
        // The completion block calls refreshAd again, so the reset-and-animate cycle keeps
        // repeating.
        adView.startAnimation(10) {
            refreshAd()
        }

    }
}
