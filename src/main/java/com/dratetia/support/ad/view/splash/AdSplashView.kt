package com.dratetia.support.ad.view.splash

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdGroupData
import com.dratetia.support.ad.utils.isActivityGone
import com.dratetia.support.ad.view.AdCountdownView
import com.dratetia.support.ad.view.provider.AdLayoutRenderer
import com.dratetia.support.ad.view.provider.AdProvider2

/**
 * The splash ad slot. It loads the ad of its ids and shows it through the first provider or
 * renderer (in the order added) that accepts it; the ads of a group are tried in order, an SDK
 * provider moving on to the next through its fallback action. The state listener hears the load
 * result, the show and the click; the screen runs its own skip countdown from the show. A creative
 * of the library's own renderers pings its show URLs when it is bound.
 */
class AdSplashView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AdCountdownView(context, attrs, defStyleAttr) {

    override var ids: Array<String> = emptyArray()

    private val renderers = mutableListOf<AdLayoutRenderer>()
    private var renderer: AdLayoutRenderer? = null
    private var ad: AdData? = null

    init {
        setOnClickListener {
            val shown = ad ?: return@setOnClickListener
            renderer?.attach(this, shown)
            stateListener?.onAdClick(shown)
        }
    }

    fun addProvider(provider: AdLayoutRenderer) {
        if (!renderers.contains(provider)) renderers.add(provider)
    }

    fun addRenderer(renderer: AdLayoutRenderer) = addProvider(renderer)

    /** Binds the screen's lifecycle and loads the ad. */
    fun load(activity: Activity) {
        (activity as? LifecycleOwner)?.let { bindLifecycle(it) }
        stateListener?.onLoadStart()
        loadAds()
    }

    override fun getCurrentAd(): AdData? = ad

    override fun hideIfEmpty() {
        if (ad == null && visibility == VISIBLE) visibility = GONE
    }

    override fun pauseCounter() = counter.pauseAll()

    override fun onCountDownFinished(id: String) {}

    override fun onLoadSuccess(adDataList: List<AdData>) {
        if (context.isActivityGone()) return
        stateListener?.onLoadSuccess()
        val first = adDataList.firstOrNull()
        val group = (first as? AdGroupData)?.ads
        when {
            first == null -> stateListener?.onLoadEmpty()
            !group.isNullOrEmpty() -> showInOrder(group, 0)
            else -> show(first, null)
        }
    }

    private fun showInOrder(list: List<AdData>, index: Int) {
        show(list[index], if (index < list.size - 1) ({ showInOrder(list, index + 1) }) else null)
    }

    private fun show(data: AdData, next: (() -> Unit)?) {
        val found = renderers.firstOrNull { it.accepts(data) }
        if (found == null) {
            next?.invoke() ?: stateListener?.onLoadEmpty()
            return
        }
        ad = data
        renderer = found
        (found as? AdProvider2)?.fallbackAction = next
        removeAllViews()
        if (found.layoutId != 0) LayoutInflater.from(context).inflate(found.layoutId, this, true)
        visibility = VISIBLE
        found.bind(this, data)
        // An SDK provider reports the exposure when its SDK does; the library's own creatives
        // (image, video) are exposed once they are bound here.
        if (found !is AdProvider2) data.setAdExposureListener(this)
    }

    override fun onLoadFailed(adSlotIdArray: Array<String>, adDataList: String?, e: Throwable?) {
        if (context.isActivityGone()) return
        stateListener?.onLoadFailed()
    }

    /** The loader reports "nothing for these ids" here. */
    override fun onLoadStart() {
        if (context.isActivityGone()) return
        stateListener?.onLoadEmpty()
    }

    override fun onCreate() {
        super.onCreate()
        ad?.let { renderer?.detach(this, it) }
    }
}
