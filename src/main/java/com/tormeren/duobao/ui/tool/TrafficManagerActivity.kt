/*
 * Shows how much traffic each app has used. The list has a header row whose type selector decides
 * what appears below it, followed by either a loading row or a title row plus one row per app.
 * initViews builds the list and adapter, registers one provider per item class, and hooks up the
 * header's type listener. Picking a type clears appList, shows the loading row and asks
 * AppTrafficMonitor for the matching list. trafficType and appList hold the state: a callback
 * writes appList only while its type is still selected, and updateItems rebuilds every row from
 * that state each time.
 */
package com.tormeren.duobao.ui.tool

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.model.TrafficAppInfo
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.provider.MainMobileTrafficBinder
import com.tormeren.duobao.ui.main.provider.ProviderStub
import com.tormeren.duobao.ui.tool.provider.AppMobileLoadingItem
import com.tormeren.duobao.ui.tool.provider.AppMobileLoadingProvider
import com.tormeren.duobao.ui.tool.provider.AppMobileTitleItem
import com.tormeren.duobao.ui.tool.provider.AppMobileTitleProvider
import com.tormeren.duobao.ui.tool.provider.AppMobileTrafficProvider
import com.tormeren.duobao.utils.AppTrafficMonitor
import com.dratetia.libraries.clui.multitype.Items

class TrafficManagerActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SimpleMultiTypeAdapter
    private lateinit var networkUtils: AppTrafficMonitor
    private lateinit var mainMobileTrafficProvider: MainMobileTrafficBinder

    /**
     * -1 means no type has been picked yet; the header listener sets it, and each load callback
     * compares its own type against it.
     */
    private var trafficType = -1
    /**
     * Null means a load is pending and shows the loading row; an empty list shows the title row
     * with no app rows under it.
     */
    private var appList: List<TrafficAppInfo>? = null

    override fun getLayoutId(): Int = R.layout.activity_traffic_manager

    override fun initViews() {
        networkUtils = AppTrafficMonitor(this)
        toolbar.title = "流量管家"

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SimpleMultiTypeAdapter()
        recyclerView.adapter = adapter
        // registerProviders must run before the listener assignment below, because it creates
        // mainMobileTrafficProvider, and a lateinit field read before assignment throws.
        registerProviders()
        updateItems()

        // A missing extra gives -1, which is passed unchanged to the header as the first
        // selection.
        val type = intent.getIntExtra(KEY_TRAFFIC_TYPE, -1)
        mainMobileTrafficProvider.typeChangeListener = { type1 ->
            // Per-app traffic statistics are only loaded on API 23 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                trafficType = type1
                loadAppList(type1)
            } else {
                // Below API 23, any selection closes the screen instead of loading.
                finish()
            }
        }
        // The first selection is posted to the list, so it runs after the list's first layout has
        // made the header's holder, which onTypeSelected uses.
        recyclerView.post { mainMobileTrafficProvider.onTypeSelected(type) }
    }

    /**
     * Switches to the loading row, then starts the load for the type: 1 is today's mobile data, 2
     * today's Wi-Fi, 3 this month's mobile data and 4 this month's Wi-Fi. Any other value starts
     * no load, so the loading row stays.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun loadAppList(type: Int) {
        appList = null
        updateItems()

        // Each callback drops its result if another type was selected meanwhile
        when (type) {
            1 -> networkUtils.loadTodayMobileApps { list: List<TrafficAppInfo> ->
                if (trafficType != 1) {
                    return@loadTodayMobileApps
                }
                appList = list
                updateItems()
            }

            2 -> networkUtils.loadTodayWifiApps { list: List<TrafficAppInfo> ->
                if (trafficType != 2) {
                    return@loadTodayWifiApps
                }
                appList = list
                updateItems()
            }

            3 -> networkUtils.loadMonthMobileApps { list: List<TrafficAppInfo> ->
                if (trafficType != 3) {
                    return@loadMonthMobileApps
                }
                appList = list
                updateItems()
            }

            4 -> networkUtils.loadMonthWifiApps { list: List<TrafficAppInfo> ->
                if (trafficType != 4) {
                    return@loadMonthWifiApps
                }
                appList = list
                updateItems()
            }
        }
    }

    /**
     * Rebuilds all items from scratch: the header stub first, then either the title and every app
     * or the single loading row. For example, a list of three apps gives five items: stub, title
     * and three app rows.
     */
    private fun updateItems() {
        val items = Items()
        items.add(ProviderStub())
        if (appList != null) {
            items.add(AppMobileTitleItem())
            items.addAll(appList!!)
        } else {
            items.add(AppMobileLoadingItem())
        }
        adapter.updateItems(items)
    }

    private fun registerProviders() {
        // Kept in a field because initViews sets its listener and posts the first selection to it.
        mainMobileTrafficProvider = MainMobileTrafficBinder(supportFragmentManager)
        adapter.register(TrafficAppInfo::class.java, AppMobileTrafficProvider())
        adapter.register(ProviderStub::class.java, mainMobileTrafficProvider)
        adapter.register(AppMobileTitleItem::class.java, AppMobileTitleProvider())
        adapter.register(AppMobileLoadingItem::class.java, AppMobileLoadingProvider())
    }

    companion object {
        const val KEY_TRAFFIC_TYPE = "type_traffic"
        /**
         * Launches the screen with the type that initViews reads back under KEY_TRAFFIC_TYPE and
         * passes to the header as its first selection.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, TrafficManagerActivity::class.java)
            intent.putExtra(KEY_TRAFFIC_TYPE, type)
            context.startActivity(intent)
        }
    }
}
