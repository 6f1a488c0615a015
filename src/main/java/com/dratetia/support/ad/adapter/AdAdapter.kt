package com.dratetia.support.ad.adapter

import android.view.View
import android.view.ViewGroup
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.view.AdContainer

/**
 * 广告展示Adapter的基类
 */
abstract class AdAdapter(protected val container: AdContainer) {

    /**
     * Registration order is kept. An observer appears at most once.
     */
    private val observers = ArrayList<AdObserver>()

    /***
     * 通知观察者
     * @param isSingle 是否单一广告
     */
    protected fun notifyObservers(isSingle: Boolean) {
        // Observers are notified in the order they were added.
        observers.forEach {
            it.onAdsChanged(isSingle)
        }
    }

    fun addObserver(observer: AdObserver) {
        // Duplicates are matched by equals, so an observer gets one callback per change.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeObserver(observer: AdObserver) {
        this.observers.remove(observer)
    }

    /** adapter should override to return its count */
    abstract val itemCount: Int

    /**
     * The default is a single view type, 0, for every position.
     */
    open fun getItemViewType(position: Int): Int = 0

    /** create view for ad container */
    abstract fun onCreateView(parent: ViewGroup, viewType: Int): View

    /** bind data to container we create before */
    abstract fun bindView(view: View, position: Int)

    /** bind placeholder to view */
    abstract fun bindPlaceholder(view: View?)

    /** set ads */
    abstract fun replaceAds(ads: List<AdData>)

    /** merge new ads into the current ones */
    abstract fun mergeAds(ads: List<AdData>)

    /** get ad from index */
    abstract fun getAd(position: Int): AdData?

}
