/*
 * Hosts a single AdRotationView built on demand and hands it the providers gathered beforehand.
 * Callers add providers, directly or from ProviderFactory by type or width, before calling
 * createAdView, because the view only receives the providers present when it is created. Later
 * calls such as startAnimation and resetAdView act on the most recently created view and do
 * nothing until one exists.
 */
package com.dratetia.support.ad.business

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.support.ad.business.provider.ProviderFactory
import com.dratetia.support.ad.view.AdRotationView
import com.dratetia.support.ad.view.AdStateListener
import com.dratetia.support.ad.view.provider.AdProvider

class AdContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Ordered and free of duplicates by equals; each new AdRotationView receives them in insertion
     * order.
     */
    private val providers = arrayListOf<AdProvider>()
    private var adView: AdRotationView? = null
    private val viewsById = LinkedHashMap<String, AdRotationView>()

    fun createAdView(
        owner: LifecycleOwner,
        ids: Array<String>,
        adStateListener: AdStateListener?
    ): AdRotationView {
        visibility = View.VISIBLE
        // Drops any earlier view, so the container holds at most one child at a time.
        removeAllViews()
        val view = AdRotationView(context)
        adView = view
        view.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        providers.forEach {
            view.addProvider(it)
        }
        // A null listener leaves the new view's own default in place rather than assigning null.
        if (adStateListener != null) {
            view.stateListener = adStateListener
        }
        view.bindLifecycle(owner)
        view.ids = ids
        view.visibility = View.VISIBLE
        addView(view)
        return view
    }

    fun getHasProvider(): Boolean {
        return providers.isNotEmpty()
    }

    fun addProvider(provider: AdProvider) {
        // Duplicates are ignored, so repeated setup calls do not register a provider twice.
        if (!providers.contains(provider)) {
            providers.add(provider)
        }
    }

    /**
     * 释放 View 相关资源
     */
    fun releaseViews() {
        for (entry in viewsById.entries) {
            entry.value.onCreate()
        }
        viewsById.clear()
        adView?.onCreate()
    }

    fun setTypeProviders(providerType: Int) {
        // Only fills an empty list: once any provider exists, later calls by type or width are
        // ignored, so the first call wins.
        if (!getHasProvider()) {
            ProviderFactory.getProviders(providerType).forEach {
                addProvider(it)
            }
        }
    }

    fun setTypeProvidersRange(type: Int, width: Int) {
        if (!getHasProvider()) {
            ProviderFactory.getProvidersForWidth(type, width).forEach {
                addProvider(it)
            }
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            for (entry in viewsById.entries) {
                entry.value.onCreate()
            }
            viewsById.clear()
        }
    }

    fun startAnimation(delay: Int, callback: () -> Unit) {
        // Does nothing until createAdView has run, since adView is still null.
        adView?.waitAndRun(delay, callback)
    }

    /**
     * 恢复初始加载状态
     */
    fun resetAdView() {
        adView?.loadAds()
    }
}
