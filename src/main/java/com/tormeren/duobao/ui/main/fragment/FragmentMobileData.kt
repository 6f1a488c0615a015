/*
 * Builds the mobile data screen as one RecyclerView list whose rows are rebuilt from two
 * view-model streams: ad entries and the traffic model. onCreateView inflates the layout, wires
 * the adapter and pull-to-refresh, and decorates the toolbar. It then subscribes to both streams
 * and fires the first requests. Each emission is stored in a field and calls updateItems, which
 * rebuilds every row from that stored state. Pull-to-refresh, onResume and a ViewPosition event
 * with state 1 all re-request data, and the EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.tormeren.duobao.ui.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.branonex.user.storage.UserPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.event.ViewPosition
import com.tormeren.duobao.model.MobileTrafficModel
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.main.provider.LoadingProvider
import com.tormeren.duobao.ui.main.provider.MainMobileTrafficBinder
import com.tormeren.duobao.ui.main.provider.MainMobileVideoProvider
import com.tormeren.duobao.ui.main.provider.MainMobileVideoProviderModel
import com.tormeren.duobao.ui.main.provider.MainTitleModel
import com.tormeren.duobao.ui.main.provider.MainTitleProvider
import com.tormeren.duobao.ui.main.provider.MobileHeadProvider
import com.tormeren.duobao.ui.main.provider.ProviderItem
import com.tormeren.duobao.ui.main.provider.ProviderMarker
import com.tormeren.duobao.ui.main.provider.ProviderStub
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.ui.main.widget.CoinNumberView
import com.tormeren.duobao.ui.main.widget.PersonImgView
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.servicedialog.NewUserTipDialog
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.clutils.utils.AndroidUtils
import com.kwad.sdk.api.KsEntryElement
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FragmentMobileData : BaseFragment() {

    /**
     * Resolved lazily on first use and scoped to this fragment.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(MobileDataViewModel::class.java) }
    /**
     * Last non-null traffic model. It stays null until the first successful load, and the header
     * row is built from it even while it is null.
     */
    private var mobileData: MobileTrafficModel? = null

    private lateinit var mainView: View
    private lateinit var adapter: SimpleMultiTypeAdapter
    private lateinit var titleBar: ClToolbar
    private lateinit var recyclerView: RecyclerView

    /**
     * Null means ads have not arrived yet and shows a loading row. An empty list shows no ad
     * section at all.
     */
    private var entries: ArrayList<KsEntryElement>? = null

    private val views: ArrayList<View> = ArrayList()

    private lateinit var mPtrRefresh: DratetiaPtrRefresh

    private lateinit var mainMobileHeadProvider: MobileHeadProvider
    private lateinit var mainMobileTrafficProvider: MainMobileTrafficBinder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this);

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is kept across onCreateView calls, so inflation, listeners and observers run
        // only the first time. Observing again would add duplicate observers.
        if (!this::mainView.isInitialized) {
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_mobile_data, container, false)
            initViews()
            initTitleBar()
            observeViewModel()
        }
        return mainView
    }

    private fun observeViewModel() {
        // Both observers end the refresh spinner, whichever request returns first.
        viewModel.adElements.observe(this, Observer {
            mPtrRefresh.refreshComplete()
            entries = it
            updateItems()
        })

        viewModel.mobileData.observe(this, Observer {
            mPtrRefresh.refreshComplete()
            // A null model is treated as a failed request: the previous data is kept and only a
            // toast is shown.
            if (it != null) {
                // Runs on every successful load, but the dialog logic only acts while the stored
                // version code is -1.
                showNewUserDialog()
                mobileData = it
                mainMobileHeadProvider.updateProgress(mobileData?.bonus);
                updateItems()
            } else {
                Tips.show(requireContext(), "网络请求失败，请稍后再试")
            }
        })
        mPtrRefresh.autoRefresh(true)
        mPtrRefresh.setHeaderImg(R.drawable.chelunbar_pulllistview_loading_white)

        // Initial requests. Later requests go through loadData.
        viewModel.requestAds()
        viewModel.refreshSource()
    }

    //新增用户首次打开，弹窗
    private fun showNewUserDialog() {
        val welcomeVersionCode: Int = AndroidUtils.getVersionCode(requireActivity())
        val existedVersionCode =
            AppStatusPrefs.getWelcomeAppCode(requireActivity())
        // -1 means no code has been stored yet. Storing the current code right after means later
        // calls never take the new-user branch while that stored value remains.
        val isNewUser = existedVersionCode == -1
        if (isNewUser) {//新用户存储当前版本号
            AppStatusPrefs.setWelcomeAppCode(requireActivity(), welcomeVersionCode)
        }
        // The code is stored even when the user is already logged in, so a logged-in first launch
        // uses up the check and no dialog follows later.
        if (isNewUser && !UserPrefs.isLoggedIn(requireActivity())) {//新用户，未登录弹窗提醒
            val tipDialog = NewUserTipDialog.newInstance()
            tipDialog.showDialog(childFragmentManager)
        }
    }

    /**
     * Row order is always the header (ProviderItem), then the traffic section (ProviderStub), then
     * optionally a title and the videos. Outside the checked channel, three entries give 6 rows,
     * null entries give 3 rows ending in the loading marker, and an empty list gives 2 rows.
     */
    private fun updateItems() {
        val list = Items()
        list.add(ProviderItem(mobileData))
        list.add(ProviderStub())
        // When the channel check returns true, only the first two rows are shown, whatever the
        // entries hold.
        if (!ReviewUtils.isAppReviewChannel(context)) {
            if (!entries.isNullOrEmpty()) {
                list.add(MainTitleModel(R.drawable.img_video_logo, "观看可加快分红累计"))
            }
            if (entries == null) {
                list.add(ProviderMarker())
            } else if (entries?.isNotEmpty() == true) {
                entries?.forEach {
                    list.add(MainMobileVideoProviderModel(it))
                }
            }
        }
        adapter.updateItems(list)
    }

    private fun initViews() {
        recyclerView = mainView.findViewById(R.id.recycler_view)
        titleBar = mainView.findViewById(R.id.navigationBar)
        mPtrRefresh = mainView.findViewById(R.id.ptr_refresh)
        recyclerView.layoutManager = LinearLayoutManager(this.activity)
        adapter = SimpleMultiTypeAdapter()
        initAdapter()
        recyclerView.adapter = adapter
        // A pull is allowed only when the list content can be pulled down, and it re-requests both
        // ads and traffic data.
        mPtrRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData()
            }
        })
        // First render before any data arrives: a header with a null model, the traffic row and,
        // outside the checked channel, the loading marker, since entries is still null.
        updateItems()
    }

    /**
     * Each model class maps to one provider. The header and traffic providers are kept in fields
     * because the fragment later calls updateProgress, refresh and stopLoadingAnimations on them.
     */
    private fun initAdapter() {
        mainMobileHeadProvider = MobileHeadProvider(this)
        mainMobileTrafficProvider = MainMobileTrafficBinder(childFragmentManager)
        adapter.register(ProviderItem::class.java, mainMobileHeadProvider)
        adapter.register(MainMobileVideoProviderModel::class.java, MainMobileVideoProvider())
        adapter.register(ProviderMarker::class.java, LoadingProvider())
        adapter.register(ProviderStub::class.java, mainMobileTrafficProvider)
        adapter.register(MainTitleModel::class.java, MainTitleProvider())
    }

    /**
     * The toolbar gets a centered title layout, a coin counter with white digits on the right, and
     * a person image on the left.
     */
    private fun initTitleBar() {
        val titleView = LayoutInflater.from(activity)
            .inflate(R.layout.widget_main_titlebar, null)
        titleBar.addViewWithGravity(titleView, Gravity.CENTER)
        val toolNumberView = CoinNumberView(
            requireActivity(),
            this
        )
        toolNumberView.setNumberColor(Color.WHITE)
        titleBar.addViewWithGravity(toolNumberView, Gravity.RIGHT)
        val toolImgView =
            PersonImgView(requireActivity(), this)
        titleBar.addViewWithGravity(toolImgView, Gravity.LEFT)
        ClToolbar.attach(activity, titleBar)
    }

    private fun loadData() {
        viewModel.requestAds()
        viewModel.refreshSource()
    }

    /**
     * Each return to the foreground ends any pending spinner and refreshes the traffic data and
     * the traffic row. Ads are not re-requested here.
     */
    override fun onResume() {
        super.onResume()
        mPtrRefresh.refreshComplete()
        viewModel.refreshSource()
        mainMobileTrafficProvider.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        mainMobileHeadProvider.stopLoadingAnimations()
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only state 1 triggers a reload, and other states are ignored. Events arrive only between the
     * register call in onCreate and the unregister call in onDestroy.
     */
    @Subscribe
    fun updateData(eventMessage: ViewPosition) {
        if (eventMessage.state == 1) {
            loadData()
        }
    }

}
