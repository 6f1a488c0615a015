/*
 * Plays a reward video through one lazily built MixedRewardVideoPlayWrapper. showRewardVideo first
 * loads ads for the recorded ad channel, and only after onLoaded does loadAndShow record an event
 * and start playback. Playback results return through RewardVideoListener, which passes each event
 * to several methods of the caller's RewardListener and records further events on reward and on
 * close.
 */
package com.tormeren.duobao.ui

import android.app.Activity
import cn.branonex.adstatistic.AdStatistics
import com.dratetia.support.ad.business.AdBusiness
import com.dratetia.support.ad.business.wrapper.MixedRewardVideoPlayWrapper

class RewardVideoPresenter(private val activity: Activity) {

    /**
     * The lazy initialisation is unsynchronized, so the presenter must be used from one thread.
     * The same wrapper serves every showRewardVideo call.
     */
    private val wrapper by lazy(LazyThreadSafetyMode.NONE) { MixedRewardVideoPlayWrapper(activity) }

    fun showRewardVideo(listener: AdBusiness.RewardListener) {
        // A null ad channel is sent as an empty string.
        wrapper.loadAds(AdStatistics.EventRecorder.adChannel ?: "", object : AdBusiness.AdBusinessCallback {
            override fun onProgress(progress: Int) {
                listener.onProgress(progress)
            }

            override fun onLoaded(zoneId: String) {
                listener.setLoading(false)
                listener.onLoad()
                // zoneId lists the loaded keys; the first of them is played.
                loadAndShow(zoneId.substringBefore(","), listener)
            }

            override fun onError(code: Int) {
                // A load error reaches both onError and onFail with the same code.
                listener.onError(code)
                listener.onFail(code)
            }
        })
    }

    private fun loadAndShow(zoneId: String, listener: AdBusiness.RewardListener) {
        AdStatistics.EventRecorder.recordEvent("3")
        wrapper.run {
            playAd(zoneId, RewardVideoListener(listener))
        }
    }

    private class RewardVideoListener(private val listener: AdBusiness.RewardListener) :
        AdBusiness.AdPlayCallback {
        // Callers listen under different names for the same event, so each is told under all.
        override fun onAdError() {
            listener.onError()
            listener.onError(-1)
            listener.onFail(-1)
        }

        override fun onAdRewarded() {
            AdStatistics.EventRecorder.recordEvent("4")
            listener.setLoading(true)
            // The loading state and the reward flag are set before any completion callback runs,
            // so every listener method below can already read isRewarded as true.
            listener.isRewarded = true
            listener.onComplete()
            listener.onReward()
            listener.onRewardGranted()
            listener.onSuccess()
        }

        override fun onAdClosed() {
            listener.onClosed()
            listener.onClose()
            AdStatistics.EventRecorder.recordEvent("5")
        }

        override fun onAdProgress() {
            listener.onProgress(3)
        }
    }
}
