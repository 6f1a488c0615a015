/*
 * Holds the main screen's tab state. initTabs fixes the tab list and publishes it. selectTab
 * filters requested positions into tabPosition, and tabPositionLiveData, derived from tabPosition,
 * is what the activity observes. Updates use postValue, so observers receive them later on the
 * main thread. initTabs must be called before selectTab.
 */
package com.tormeren.duobao.ui.main.review

import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.main.StatusBarData
import com.tormeren.duobao.ui.main.TabData

class ViewMainActivityViewModel(app: Application) : AndroidViewModel(app) {

    private lateinit var tabs: List<TabData>

    // 当前选中的position
    private val tabPosition = MutableLiveData<Int>()

    private val refreshEvent = MutableLiveData<Unit>()

    private val tabsLiveData = MutableLiveData<List<TabData>>()

    fun getTabsLiveData(): LiveData<List<TabData>> {
        return tabsLiveData
    }

    fun getTabPositionLiveData(): LiveData<Int?> {
        return tabPositionLiveData
    }

    // 当前选中的position，非 fragment 的 tab 保持上一个位置
    private val tabPositionLiveData = Transformations.map(tabPosition) {
        // A tab that is not a fragment emits the previously selected position instead, so the
        // container keeps showing the earlier page. Example: going from 0 to a non-fragment tab
        // emits 0.
        if (!tabs[it].isFragment) previousTab else it
    }

    /**
     * This is declared after the map but read only when the map runs, which happens after
     * construction.
     */
    private var previousTab : Int? = null

    /**
     * Position 4 yields a transparent, light status bar and any other position yields (-1, false).
     * Before initTabs the value is null.
     */
    private val tabStateLiveData = Transformations.switchMap(tabPosition) {
        val statusBarData = if (::tabs.isInitialized) {
            when (it) {
                4 -> StatusBarData(Color.TRANSPARENT, true)
                else -> StatusBarData(-1, false)
            }
        } else null

        MutableLiveData<StatusBarData?>().apply {
            value = statusBarData
        }
    }

    private val mediator = MediatorLiveData<Any>()

    fun initTabs() {
        tabs = listOf(
            TabData("首页", R.drawable.selector_tab_a, ViewFragmentMobileData::class.java, "tab1"),
            TabData("发现", R.drawable.selector_tab_c, ViewFragmentGetMoney::class.java, "tab2"),
            TabData("我的", R.drawable.selector_tab_d, ViewFragmentMine::class.java, "tab3"),
        )
        tabsLiveData.postValue(tabs)
    }

    fun selectTab(position: Int?) {
        // Positions at or past the list end are dropped; with three tabs, 3 and higher are
        // ignored.
        if (position != null && position > tabs.size - 1) {
            return
        }
        if (position != null && position != -1) {
            // The previous position is recorded only on a real change. tabPosition.value reflects
            // the last delivered value, not one still pending from postValue.
            if (tabPosition.value == null || tabPosition.value != position) {
                previousTab = tabPosition.value
                tabPosition.postValue(position)
            }
        }
    }

    fun triggerRefresh() {
        refreshEvent.value = Unit
    }
}
