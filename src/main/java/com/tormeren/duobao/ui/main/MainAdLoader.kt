/*
 * Requests an ad into an AdContainerView and reports failure through onFailed at most once per
 * request: for a blank id, for a default view, or when nothing is shown within three seconds. One
 * main-thread Handler holds the timeout, and timedOut lets only the first failure path call back.
 */
package com.tormeren.duobao.ui.main

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.tormeren.duobao.app.CustomApplication
import com.dratetia.support.ad.business.AdContainerView
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.SimpleAdStateListener
import cn.branonex.adstatistic.AdStatistics

class MainAdLoader(context: FragmentActivity) {

    var adView: AdContainerView? = null
        private set

    private var adId: String? = null

    private val handler = Handler(Looper.getMainLooper())

    private val activity: FragmentActivity = context

    /**
     * Set by whichever failure path fires first, and by destroy, so later paths skip onFailed.
     * onAdShow cancels the timeout and leaves it false.
     */
    private var timedOut = false

    /**
     *   请求没有广告/填充广告失败时回调
     * */
    private var onFailed: (() -> Unit)? = null

    /** 点击了广告时回调 */
    var onLoaded: (() -> Unit)? = null

    var isFinished = false

    fun loadAd(adId: String?, onFailed: (() -> Unit)?) {
        isFinished = false
        this.onFailed = onFailed
        // The same id with an existing view and a callback reuses that view without a new request.
        // Failure is reported again only if the earlier request already timed out.
        if (this.onFailed != null && this.adView != null && TextUtils.equals(this.adId, adId)) {
            if (timedOut) {
                this.onFailed?.invoke()
            }
            return
        }
        timedOut = false
        this.adId = adId
        // Drops any timeout left from the previous request before the new one is scheduled.
        handler.removeCallbacksAndMessages(null)
        adView = AdContainerView(activity)
        // 3 秒内没有结果按失败处理
        handler.postDelayed({
            if (!timedOut) {
                timedOut = true
                this.onFailed?.invoke()
            }
        }, 3000)
        // A blank id fails at once, so the timeout posted above finds timedOut set and does
        // nothing.
        if (adId.isNullOrBlank()) {
            if (!timedOut) {
                timedOut = true
                this.onFailed?.invoke()
            }
            return
        }
        // The width limit is 85% of screen width, so 1080 px gives 918.
        adView?.setTypeProvidersRange(10001, (0.85 * CustomApplication.getAppContext().resources.displayMetrics.widthPixels).toInt())
        adView?.createAdView(activity, arrayOf(adId), object : SimpleAdStateListener() {
            override fun onAdClick(data: AdData) {
                AdStatistics.dispatchType("9")
                onLoaded?.invoke()
            }

            override fun onDefaultViewShow() {
                if (!timedOut) {
                    timedOut = true
                    isFinished = true
                    this@MainAdLoader.onFailed?.invoke()
                }
            }

            override fun onAdShow(data: AdData) {
                // Cancels the pending timeout so it cannot report this request as failed.
                handler.removeCallbacksAndMessages(null)
                AdStatistics.dispatchType("8")
            }
        })

    }

    fun destroy() {
        // This clears every child of the parent, not only adView.
        if (adView?.parent != null) {
            (adView?.parent as ViewGroup).removeAllViews()
        }
        adView?.releaseViews()
        handler.removeCallbacksAndMessages(null)
        timedOut = true
        adView = null
        onLoaded = null
        onFailed = null
    }

    fun refreshAd() {
        adView?.resetAdView()
        // refreshAd passes itself as the completion callback, so each finished animation resets
        // the ad and animates again. Once adView is null, these calls do nothing.
        adView?.startAnimation(10) {
            refreshAd()
        }
    }

}
