/*
 * Keeps the tab list and the selected tab position for MainActivity. initTabs builds four TabData
 * entries and posts them through tabsData. selectTab writes tabPosition, which resolvedTabData
 * maps to a position to show, and tabSelectionState maps to status-bar settings. Because tabs is
 * lateinit, initTabs must run before selectTab or any tabPosition emission.
 */
package com.tormeren.duobao.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.main.fragment.FragmentGetMoney
import com.tormeren.duobao.ui.main.fragment.FragmentMain
import com.tormeren.duobao.ui.main.fragment.FragmentMine
import com.tormeren.duobao.ui.main.fragment.FragmentMobileData

class MainActivityViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Holds the position that was current before the last accepted change. It stays null until a
     * second selection happens.
     */
    private var previousTab: Int? = null
    private val tabPosition = MutableLiveData<Int>()
    private lateinit var tabs: List<TabData>
    private val refreshTrigger = MutableLiveData<Unit>()

    /** Tab 数据 */
    private val tabsLiveData = MutableLiveData<List<TabData>>()
    val tabsData: LiveData<List<TabData>> get() = tabsLiveData

    /**
     * return current tab index, which is a fixed tab.
     * it will not be changed if some other tab is opened.
     */
    val resolvedTabData: LiveData<Int> = Transformations.map(tabPosition) {
        // A non-fragment tab leaves the shown tab on previousTab. That value can be null if the
        // first selection is a non-fragment tab.
        if (tabs[it].isFragment) {
            it
        } else {
            previousTab
        }
    }

    /**
     * switchMap wraps each result in a new LiveData holding null until tabs is initialized.
     * Position 4 yields StatusBarData(0, true), and every other position yields (-1, false).
     */
    private val tabSelectionState: LiveData<StatusBarData?> = Transformations.switchMap(tabPosition) {
        var statusBarData: StatusBarData? = null

        if (::tabs.isInitialized) {
            statusBarData = when (it) {
                4 -> {
                    StatusBarData(0, true)
                }
                else -> {
                    StatusBarData(-1, false)
                }
            }
        }
        MutableLiveData<StatusBarData?>().also {
            it.value = statusBarData
        }
    }

    /** 初始化 Tabs */
    fun initTabs() {
        tabs = listOf(
            TabData("首页", R.drawable.selector_tab_a, FragmentMobileData::class.java, "tab1"),
            TabData("活动", R.drawable.selector_tab_b, FragmentMain::class.java, "tab2"),
            TabData("福利", R.drawable.selector_tab_c, FragmentGetMoney::class.java, "tab3"),
            TabData("我的", R.drawable.selector_tab_d, FragmentMine::class.java, "tab4")
        )
        // postValue delivers the list to observers on a later main-thread pass, not during this
        // call.
        tabsLiveData.postValue(tabs)
    }

    /** 切换Tabs */
    fun selectTab(tab: Int?) {
        when {
            tab != null -> {
                // With four tabs, any index above 3 is dropped here.
                if (tab > tabs.size - 1) {
                    return
                }
                // -1 means "no tab requested". Re-requesting the current position is ignored, so
                // previousTab only changes on a real switch.
                if (tab != -1 && (tabPosition.value == null || tabPosition.value != tab)) {
                    previousTab = tabPosition.value
                    tabPosition.postValue(tab)
                }
            }
            else -> {
            }
        }
    }


    private val mediatorData = MediatorLiveData<Any>()

    /** 触发刷新 */
    fun triggerRefresh() {
        // setValue must be called on the main thread.
        refreshTrigger.value = Unit
    }
}
