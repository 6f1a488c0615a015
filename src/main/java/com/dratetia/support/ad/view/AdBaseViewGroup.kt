/*
 * Shows a slot of ads that loads by ids, keeps the loaded list in ads, filters it and hides itself
 * when nothing is left to show. Results arrive through onLoadSuccess and onLoadFailed. The first
 * result replaces the list and later results are merged into it. Subclasses draw the ads from the
 * hooks onAdsFirstLoad, onAdsChanged and onAdsUpdated. Lifecycle callbacks reload the ads on
 * resume, filter again on start, and clearAds tears everything down through onCreate.
 */
package com.dratetia.support.ad.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import androidx.lifecycle.Lifecycle
import com.dratetia.support.ad.AdDefaults
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.R
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdType
import com.dratetia.support.ad.utils.isActivityGone
import com.dratetia.support.ad.utils.splitToArray

abstract class AdBaseViewGroup : AdCountdownView {


    /**
     * Stays true until the first successful load, so a first load replaces ads while later loads
     * merge into it.
     */
    protected var loadingAll: Boolean = true
    private var adsLoadedTime = 0L

    /**
     * Resets only after a first load succeeds, so failures of later refreshes keep adding to it.
     */
    private var retryCount = 0

    /**
     * 广告位ID
     * 允许修改
     * */
    override var ids: Array<String> = emptyArray()
        set(value) {
            // The setter starts a load only if the ids are not empty, the lifecycle is bound and
            // at least CREATED, and the view is not in edit mode. When it runs from the
            // constructor, it loads only if those conditions already hold.
            field = value
            if (field.isNotEmpty()
                && isLifecycleActive
                && lifecycleBinder.isStateAtLeast(Lifecycle.State.CREATED)
                && !isInEditMode
            ) {
                loadAds()
            }
        }

    /**
     * 是否过滤广告
     * true: 过滤
     * false: 按全局配置
     */
    var filterAd: Boolean = false

    /** 是否自动刷新，true: 自动刷新; false: 不自动刷新 */
    var autoRefresh: Boolean = false

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AdBaseViewGroup)

        // 默认高宽比为0, 为0时不处理, 当值为负数时为0, > 1时为1
        scale = array.getFloat(R.styleable.AdBaseViewGroup_scale, 0f)

        // Clamps scale to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        if (scale < 0) {
            scale = 0f
        } else if (scale > 1f) {
            scale = 1f
        }

        filterAd = array.getBoolean(R.styleable.AdBaseViewGroup_filterAd, false)
        forceShow = array.getBoolean(R.styleable.AdBaseViewGroup_forceShow, false)
        // The XML default is true, unlike the field's false initializer.
        autoRefresh = array.getBoolean(R.styleable.AdBaseViewGroup_autoRefresh, true)
        array.getString(R.styleable.AdBaseViewGroup_adIds)?.let {
            ids = it.splitToArray()
        }

        array.recycle()
    }


    override fun loadAds() {
        // Notifies stateListener before the request is sent.
        stateListener?.onAdStart()
        super.loadAds()
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads all ids when there are any.
        if (ids.isNotEmpty()) {
            loadAds()
        }
    }

    override fun onStart() {
        // Replaces the base onStart, which hid the empty slot, and runs only after the first load.
        // For example, if 3 ads shrink to 1 after filtering, onAdsChanged fires. If filtering
        // leaves none, the whole slot is cleared.
        if (!loadingAll) {
            val adSize = ads.size
            if (filterAds()) {
                clearAds()
            } else {
                if (adSize != ads.size) {
                    onAdsChanged()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun hideIfEmpty() {
        // Only a VISIBLE slot is set to GONE, and an INVISIBLE one is left alone.
        if (ads.isEmpty() && visibility == View.VISIBLE) {
            visibility = View.GONE
        }
    }

    override fun pauseCounter() {
        counter.pauseAll()
    }

    open fun clearAds() {
        // Pauses the counters, empties the list, notifies, and hides the slot. It then runs
        // onCreate, which releases the counters, cancels loads and unbinds the screen detector.
        // Finally it unbinds the lifecycle.
        pauseCounter()
        ads.clear()

        onAdsChanged()
        visibility = View.GONE

        onCreate()
        lifecycleBinder.unbind()
    }

    /**
     * Returns null when no ads are loaded.
     */
    override fun getCurrentAd(): AdData? = ads.getOrNull(0)

    override fun onLoadSuccess(ad: List<AdData>) {
        // Drops the result if the context's activity is already gone.
        context?.takeIf { it.isActivityGone().not() } ?: return

        stateListener?.onAdEmpty()
        if (loadingAll) {
            ads.clear()
            ads.addAll(ad)
            adsLoadedTime = System.currentTimeMillis()
            loadingAll = false
            // The returned empty flag is ignored here.
            filterAds()
            onAdsFirstLoad()
            onAdsChanged()

            retryCount = 0
        } else {
            // Merges by adTitle. For example, ads [A, B] and a result [B', C] give [A, B', C].
            for (newAdData in ad) {
                val index = ads.indexOfFirst { it.adTitle == newAdData.adTitle }
                if (index >= 0) {
                    ads[index] = newAdData
                } else {
                    ads.add(newAdData)
                }
            }
            filterAds()
            // Receives only the newly loaded list, not the merged one, and onAdsChanged is not
            // called on this path.
            onAdsUpdated(ad)
        }
        // 更新广告位可见性
        onScreenDetector.updateVisibility()
    }

    override fun onLoadFailed(ids: Array<String>, message: String?, error: Throwable?) {
        context?.takeIf { it.isActivityGone().not() } ?: return

        stateListener?.onAdResume()
        // Retries while retryCount is at most AdDefaults.maxRetryCount, so a max of 3 allows up to
        // 4 retries. Once retries run out, the slot is hidden only when no earlier ads remain.
        if (retryCount <= AdDefaults.maxRetryCount) {
            retryCount++
            loadIds(ids)
        } else if (ads.isEmpty()) {
            visibility = View.GONE
        }
    }

    override fun onLoadStart() {
        context?.takeIf { it.isActivityGone().not() } ?: return
        stateListener?.onAdHide()
    }

    override fun onCountDownFinished(id: String) {
        // Reloads only the id whose countdown ended.
        if (autoRefresh) {
            loadIds(arrayOf(id))
        }
    }

    /**
     * [AdCountdownView.ads] 数据更新后会调用此方法
     */
    protected open fun onAdsChanged() {

    }

    /**
     * [AdCountdownView.ads] 数据加载后会调用此方法, 然后再调用 [AdBaseViewGroup.onAdsChanged]
     */
    protected open fun onAdsFirstLoad() {

    }

    /**
     * [AdCountdownView.ads] 数据更新后会调用此方法
     */
    protected open fun onAdsUpdated(adData: List<AdData>) {

    }

    protected open fun filterAds(): Boolean {
        // Removes AdType.Ad entries only when the list is not empty, forceShow is off, and either
        // filterAd or the global config asks for filtering. It returns whether the list is empty
        // afterwards, even when nothing was filtered.
        if (ads.isNotEmpty() && !forceShow && (filterAd || AdManager.getConfig().adFilter())) {
            // 需要过滤时，移除 AdType.Ad 类型的广告
            val iterator = ads.listIterator()
            while (iterator.hasNext()) {
                if (iterator.next().adType == AdType.Ad) {
                    iterator.remove()
                }
            }
        }
        return ads.isEmpty()
    }
}
