/*
 * Shows per-app traffic in a RecyclerView list made of a header row, a title row, and then any
 * loaded TrafficAppInfo rows. The header row is bound by MobileTrafficViewBinder, which reports
 * mode changes back to this activity. Each mode change clears the list and starts the matching
 * AppTrafficMonitor load, and the load's callback fills the list only if that mode is still the
 * one selected. initViews must create the binder in setupProviders before it attaches the mode
 * listener to it. The toolbar gets a centered logo and a settings icon.
 */
package com.tormeren.duobao.ui.main.review

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.TrafficAppInfo
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.tool.provider.AppMobileLoadingItem
import com.tormeren.duobao.ui.tool.provider.AppMobileLoadingProvider
import com.tormeren.duobao.ui.tool.provider.AppMobileTitleItem
import com.tormeren.duobao.ui.tool.provider.AppMobileTitleProvider
import com.tormeren.duobao.ui.tool.provider.AppMobileTrafficProvider
import com.tormeren.duobao.utils.AppTrafficMonitor
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.support.clutils.utils.DisplayUtils

class ViewTrafficManagerActivity : BaseActivity() {
    companion object

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SimpleMultiTypeAdapter
    private var trafficList: List<TrafficAppInfo>? = null
    private lateinit var networkUtils: AppTrafficMonitor
    private lateinit var mainMobileTrafficProvider: MobileTrafficViewBinder
    /**
     * -1 means no mode has been chosen yet. Only the mode listener sets this field, and pending
     * load callbacks compare against it.
     */
    private var selectedType = -1
    override fun initViews() {
        networkUtils = AppTrafficMonitor(this)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SimpleMultiTypeAdapter()
        recyclerView.adapter = adapter
        setupProviders()
        refreshItems()

        // Below API level M the mode change is ignored, so selectedType stays -1 and no app list
        // is ever loaded.
        mainMobileTrafficProvider.modeChangeListener = { mode ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This is set before anyType runs, so the callbacks it starts compare against the
                // new mode.
                selectedType = mode
                anyType(mode)
            }
        }
        addTitleBar()
    }

    override fun onResume() {
        super.onResume()
        // This needs initViews to have already assigned the binder, because the lateinit field is
        // read here on every resume.
        mainMobileTrafficProvider.refresh()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun anyType(type: Int) {
        // Clearing and rebuilding first leaves only the header and title rows while the load runs.
        // A type outside 1–4 leaves the list empty.
        trafficList = null
        refreshItems()
        // Results are dropped if the selected type changed while loading
        when (type) {
            1 -> {
                networkUtils.loadTodayMobileApps {
                    if (selectedType == 1) {
                        trafficList = it
                        refreshItems()
                    }
                }
            }

            2 -> {
                networkUtils.loadTodayWifiApps {
                    if (selectedType == 2) {
                        trafficList = it
                        refreshItems()
                    }
                }
            }

            3 -> {
                networkUtils.loadMonthMobileApps {
                    if (selectedType == 3) {
                        trafficList = it
                        refreshItems()
                    }
                }
            }

            4 -> {
                networkUtils.loadMonthWifiApps {
                    if (selectedType == 4) {
                        trafficList = it
                        refreshItems()
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole list on each call. With three loaded apps it yields five items: header,
     * title, then the three apps. With trafficList null it yields two.
     */
    private fun refreshItems() {
        val items = Items()
        items.add(ReviewStub())
        items.add(AppMobileTitleItem())
        trafficList?.let { items.addAll(it) }
        adapter.updateItems(items)
    }

    private fun setupProviders() {
        // The header binder is kept in a field so the mode listener and onResume can reach the
        // same instance the adapter uses.
        mainMobileTrafficProvider = MobileTrafficViewBinder(supportFragmentManager)
        adapter.register(
            TrafficAppInfo::class.java,
            AppMobileTrafficProvider()
        )
        adapter.register(
            ReviewStub::class.java,
            mainMobileTrafficProvider
        )
        adapter.register(
            AppMobileTitleItem::class.java,
            AppMobileTitleProvider()
        )
        adapter.register(
            AppMobileLoadingItem::class.java,
            AppMobileLoadingProvider()
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_traffic_manager_view

    private fun addTitleBar() {
        //设置title布局
        val titleBar = LayoutInflater.from(this)
            .inflate(R.layout.widget_main_titlebar, null) as ViewGroup
        (titleBar.getChildAt(0) as ImageView).setImageResource(R.drawable.img_main_top_logo_black)
        toolbar.addViewWithGravity(titleBar, Gravity.CENTER)
        val vSetting = ImageView(this)
        // The 16dp right padding keeps the settings icon off the toolbar's edge.
        vSetting.setPadding(0, 0, DisplayUtils.dp(16f), 0)
        vSetting.setImageResource(R.drawable.icon_setting_black)
        // A shared singleton listener holds no per-activity state.
        vSetting.setOnClickListener(SettingClickListener)
        toolbar.addViewWithGravity(vSetting, Gravity.RIGHT)
    }

}
