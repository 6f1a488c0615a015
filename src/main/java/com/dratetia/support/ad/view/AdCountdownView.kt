/*
 * Adds to the base ad view the ids to load, the load strategy, the ads list and a lazily created
 * CountDownManager. When a counter runs out, the manager reports that ad id to the subclass
 * through onCountDownFinished. loadAds and loadIds send requests through AdLoadManager with this
 * view as the callback, and onCreate releases the counters and cancels pending loads.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.load.AdLoadManager
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.utils.CountDownManager

abstract class AdCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0,
) : AdFrameLayout(context, attrs, defStyleAttr), AdLoadCallback {

    /**
     * 广告位ID
     * 允许修改
     * */
    abstract var ids: Array<String>

    var forceShow: Boolean = false


    var loadStrategy: AdLoadStrategy = AdLoadStrategy.NetworkOnly

    /**
     * 当前广告位的广告广告集合
     */
    protected val ads: MutableList<AdData> = mutableListOf()

    /**
     * 倒计时结束后的回调
     * @param id 剩余时间结束的Ad ID
     */
    protected abstract fun onCountDownFinished(id: String)

    /**
     * Created on first use without synchronization, so it must be used from one thread. The first
     * call of onCreate also creates it.
     */
    protected val counter: CountDownManager by lazy(LazyThreadSafetyMode.NONE) {
        CountDownManager {
            onCountDownFinished(it)
        }
    }

    open fun loadAds() {
        // Loads every id of the slot, and loadIds loads only the given subset with the same
        // settings.
        AdLoadManager.load(ids, loadStrategy, false, forceShow, this, this)
    }

    override fun onCreate() {
        super.onCreate()
        counter.release()
        // Cancels any loads still pending for this view, so no late callbacks reach a torn-down
        // slot.
        AdLoadManager.cancel(this)
    }

    fun loadIds(newIds: Array<String>) {
        AdLoadManager.load(newIds, loadStrategy, false, forceShow, this, this)
    }
}
