/*
 * Shows the first loaded ad by picking the first registered provider that accepts it, inflating
 * that provider's layout and binding the ad to it. A group ad's entries are tried one after
 * another, each entry's failure callback moving on to the next. Starting a load clears the
 * children and hides the view, and showing an ad makes it visible again. waitAndRun counts seconds
 * on a main-thread handler, but only those in which the view is visible enough and resumed.
 * Lifecycle callbacks are forwarded to every provider, and screen enter and exit go only to the
 * current one.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.AttrRes
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.analytics.EventTracker
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.utils.ViewVisibilityUtil
import com.dratetia.support.ad.view.provider.AdProvider
import com.dratetia.support.ad.view.provider.ViewBindingRenderer

class AdRotationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : AdBaseViewGroup(
        context, attrs, defStyleAttr
) {

    /**
     * Every counting step is posted here, so removeCallbacksAndMessages(null) drops all pending
     * steps and cancels any earlier wait.
     */
    private val mHandler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }
    private var currentProvider: AdProvider? = null

    /**
     * When true and a provider is already set, showCurrentAd calls that provider's bind with the
     * new ad and inflates nothing, so no detached view exists to restore.
     */
    var stable = false
    /**
     * Position in a group ad's entries during loadOrderedAds; each showCurrentAd resets it to 0.
     */
    private var index: Int = 0
    /**
     * Together with elapsed, holds the progress of waitAndRun; both are reset on each call.
     */
    private var targetCount: Int = 0
    private var elapsed: Int = 0

    /**
     * Kept in insertion order without duplicates; the first one whose accepts returns true wins,
     * so the order of addProvider calls sets priority.
     */
    private val providers = mutableListOf<AdProvider>()
    /**
     * Starts true so counting works before any lifecycle callback. onPause clears it, and onStart
     * and onResume set it again.
     */
    private var resumed = true

    init {
        setupClickListener()
        // Rotation is driven from outside, so the base class neither refreshes on its own nor uses
        // a cache.
        autoRefresh = false
        loadStrategy = AdLoadStrategy.NetworkOnly

    }

    val hasProvider: Boolean
        get() = providers.isNotEmpty()

    private fun setupClickListener() {
        setOnClickListener {
            getCurrentAd()?.apply {
                if (this is AdGroupData) {
                    // a group ad forwards the click to its first entry
                    ads?.get(0)?.adClickListener = this@AdRotationView
                    ads?.get(0)?.adExposureListener = this@AdRotationView
                    ads?.get(0)?.let { stateListener?.onAdClick(it) }
                } else {
                    adClickListener = this@AdRotationView
                    adExposureListener = this@AdRotationView
                    stateListener?.onAdClick(this)
                }
            }
        }
    }

    fun addProvider(provider: AdProvider) {
        if (!providers.contains(provider)) {
            providers.add(provider)
        }
    }

    override fun onLoadSuccess(ad: List<AdData>) {
        // The listener is set again on every successful load, and loadingAll is set before the
        // base class handles the result.
        setupClickListener()
        loadingAll = true
        super.onLoadSuccess(ad)
    }

    override fun onAdsChanged() {
        showCurrentAd()
    }

    override fun onAdsUpdated(adData: List<AdData>) {
        showCurrentAd()
    }

    private fun showCurrentAd() {
        index = 0
        if (ads.isNotEmpty()) {
            // Only the first ad is shown; any later ads in the list are ignored here.
            val ad = ads[0]
            if (ad is AdGroupData && !ad.ads.isNullOrEmpty()) {
                EventTracker.trackEvent(
                        AdManager.getConfig().context,
                        "ads_sdk_event",
                        "SDK广告请求_${ad.key}"
                )
                // A group is handed entirely to loadOrderedAds, so none of the view handling below
                // runs for it.
                ad.ads?.let { loadOrderedAds(it) }
                return
            }

            if (ad is CLAdData &&
                    ad.viewKey != "current_default_view"
            ) {
                EventTracker.trackEvent(
                        AdManager.getConfig().context,
                        "ads_sdk_event",
                        "SDK广告请求_${ad.key}"
                )
            }

            var view: View? = null
            if (!stable) {
                // Without an accepting provider, or with layoutId 0, nothing is inflated and the
                // current children stay.
                currentProvider = providers.firstOrNull { it.accepts(ad) }
                currentProvider?.let { provider ->
                    if (provider.layoutId != 0) {
                        if (provider is ViewBindingRenderer) {
                            // The view is inflated detached (null parent) and only added later
                            // through the provider's restore callback; other providers get a
                            // cleared view group with the layout attached directly.
                            view = LayoutInflater.from(context).inflate(provider.layoutId, null)
                            view?.let { provider.bindView(this@AdRotationView, it, ad) }
                        } else {
                            removeAllViews()
                            LayoutInflater.from(context).inflate(provider.layoutId, this, true)
                            provider.bind(this@AdRotationView, ad)
                        }
                    }
                }
            } else {
                // a stable view keeps its provider and only rebinds the new ad
                currentProvider = currentProvider?.apply {
                    this.bind(this@AdRotationView, ad)
                } ?: providers.firstOrNull { it.accepts(ad) }?.also { provider ->
                    if (provider.layoutId != 0) {
                        if (provider is ViewBindingRenderer) {
                            view = LayoutInflater.from(context).inflate(provider.layoutId, null)
                            view?.let { provider.bindView(this@AdRotationView, it, ad) }
                        } else {
                            removeAllViews()
                            LayoutInflater.from(context).inflate(provider.layoutId, this, true)
                            provider.bind(this@AdRotationView, ad)
                        }
                    }
                }
            }

            getCurrentAd()?.apply {
                if (this is CLAdData) {
                    // A default view gets this view as its close listener and is reported as shown
                    // right away; any other CLAdData adds its detached view only when the provider
                    // calls restore.
                    if (viewKey == "current_default_view") {
                        getCurrentAd()?.adCloseListener = this@AdRotationView
                        stateListener.let {
                            if (it is SimpleAdStateListener)
                                it.onDefaultViewShow()
                        }
                        stateListener?.onAdShow(ad)
                    } else {
                        currentProvider?.setOnRestore {
                            removeAllViews()
                            view?.apply { addView(this) }
                        }
                    }
                }
            }
            if (visibility == GONE) {
                visibility = VISIBLE
            }
        }
    }

    private fun loadOrderedAds(list: List<AdData>) {
        // With three entries, index 0 and 1 pass a callback that advances to the next entry, index
        // 2 passes null, and an index past the end does nothing.
        if (index > list.size - 1) {
            return
        }
        if (index == list.size - 1) {
            showAd(list[index], null)
        } else {
            showAd(list[index]) {
                index++
                loadOrderedAds(list)
            }
        }
    }

    private fun showAd(ad: AdData, fail: (() -> Unit)?) {
        var view: View? = null
        currentProvider = providers.firstOrNull { it.accepts(ad) }
        // The return leaves showAd entirely, so when no provider accepts the ad, or it is not a
        // ViewBindingRenderer, no fail callback is registered and the chain stops at this entry.
        currentProvider?.let { provider ->
            if (provider !is ViewBindingRenderer) return
            if (provider.layoutId != 0) {
                view = LayoutInflater.from(context).inflate(provider.layoutId, null)
                provider.bindView(this@AdRotationView, view!!, ad)
            }
            provider.setOnFail(fail)
            provider.setOnRestore {
                removeAllViews()
                view?.apply { addView(this) }
            }
        }
    }

    override fun onLoadStart() {
        super.onLoadStart()
        // Clearing the provider makes the next stable display look up a provider again.
        removeAllViews()
        currentProvider = null
        if (visibility == VISIBLE) {
            visibility = GONE
        }
    }

    /**
     * For count 3, end runs after three counted seconds, however many ticks that takes; a count of
     * 0 or less calls end at once, on the caller's thread.
     */
    fun waitAndRun(count: Int, end: () -> Unit) {
        mHandler.removeCallbacksAndMessages(null)
        this.elapsed = 0
        this.targetCount = count
        waitStep(end)
    }

    private fun waitStep(end: () -> Unit) {
        if (elapsed >= targetCount) {
            end()
        } else {
            // count one second only while the view is visible and resumed
            mHandler.postDelayed({
                // A tick that fails either check is still rescheduled but not counted, so end is
                // delayed rather than skipped.
                val visibleEnough = ViewVisibilityUtil.isVisibleEnough(this@AdRotationView)
                if (visibleEnough && resumed) {
                    elapsed++
                }
                waitStep(end)
            }, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Drops the state listener and any pending countdown before providers see onCreate.
        stateListener = null
        mHandler.removeCallbacksAndMessages(null)
        providers.forEach { it.onCreate() }
    }

    override fun onStart() {
        super.onStart()
        resumed = true
        providers.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        providers.forEach { it.onPause() }
    }

    override fun onStop() {
        super.onStop()
        providers.forEach { it.onStop() }
    }

    override fun onDestroy() {
        super.onDestroy()
        providers.forEach { it.onDestroy() }
    }

    override fun onScreenEnter() {
        super.onScreenEnter()
        currentProvider?.onScreenEnter()
    }

    override fun onScreenExit() {
        super.onScreenExit()
        currentProvider?.onScreenExit()
    }

    override var ids: Array<String>
        get() = super.ids
        set(value) {
            // Arrays are compared by content; assigning equal ids does not go to the base setter
            // and only redisplays the current ad.
            if (!value.contentEquals(super.ids)) {
                super.ids = value
            } else {
                showCurrentAd()
            }
        }
}
