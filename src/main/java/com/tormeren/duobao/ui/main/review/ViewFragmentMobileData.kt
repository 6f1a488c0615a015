/*
 * Shows a pull-to-refresh list whose first row is a header bound to the user's traffic data. A
 * fixed traffic row follows, and outside the review channel there is also a titled run of video
 * entries or a loading placeholder. onCreateView inflates the layout once and then wires the
 * views, the adapter and the observers. Each of the view model's two LiveData streams stores its
 * latest value in a field and calls buildItems, which rebuilds the whole list from both fields.
 * Refreshes come from pull gestures, onResume, and ViewPosition events with state 1 on the default
 * EventBus, which the fragment joins in onCreate and leaves in onDestroy.
 */
package com.tormeren.duobao.ui.main.review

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
import com.tormeren.duobao.R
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
import com.tormeren.duobao.ui.main.provider.ProviderMarker
import com.tormeren.duobao.ui.main.provider.ProviderStub
import com.tormeren.duobao.ui.main.viewmodel.MobileDataViewModel
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.ui.main.widget.CoinNumberView
import com.tormeren.duobao.ui.main.widget.PersonImgView
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.servicedialog.NewUserTipDialog
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.clutils.utils.AndroidUtils
import cn.branonex.user.storage.UserPrefs
import com.kwad.sdk.api.KsEntryElement
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ViewFragmentMobileData : BaseFragment() {
    private lateinit var mainView: View

    private val viewModel by lazy {
        ViewModelProviders.of(this).get(MobileDataViewModel::class.java)
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleBar: ClToolbar
    private lateinit var adapter: SimpleMultiTypeAdapter
    /**
     * Null means no ad result has arrived yet, so buildItems shows a loading marker; an empty list
     * shows neither the title nor the marker.
     */
    private var entryList: ArrayList<KsEntryElement>? = null
    private lateinit var mPtrRefresh: DratetiaPtrRefresh
    private var userData: MobileTrafficModel? = null
    private lateinit var mainMobileHeadProvider: MobileHeadBinder
    private lateinit var mainMobileTrafficProvider: MainMobileTrafficBinder
    private val extraViews = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is kept across view recreation, so inflation, adapter setup and observer
        // registration run once per fragment instance, and later calls return the same view.
        if (!::mainView.isInitialized) {
            mainView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_mobile_data, container, false)
            initViews()
            initTitleBar()
            observeData()
        }
        return mainView
    }

    private fun observeData() {
        viewModel.adElements.observe(
            this,
            Observer<ArrayList<KsEntryElement>> { ad ->
                mPtrRefresh.refreshComplete()
                // The header keeps the last traffic data, so the ad and traffic requests can
                // complete in either order.
                entryList = ad
                buildItems()
            }
        )
        viewModel.mobileData.observe(
            this,
            Observer<MobileTrafficModel?> {
                mPtrRefresh.refreshComplete()
                if (it != null) {
                    // This runs on every successful load, but the dialog can only appear on the
                    // run that first records a version code.
                    checkNewUserTip()
                    userData = it
                    // The bonus is pushed into the header binder before the rebuild, so the
                    // rebound header row shows it.
                    mainMobileHeadProvider.updateReward(userData?.bonus)
                    buildItems()
                } else {
                    // On failure the held data and the current rows stay unchanged.
                    Tips.show(requireContext(), "网络请求失败，请稍后再试")
                }
            }
        )
        mPtrRefresh.autoRefresh(true)
        mPtrRefresh.setHeaderImg(R.drawable.chelunbar_pulllistview_loading_white)
        viewModel.requestAds()
        viewModel.refreshSource()
    }

    private fun checkNewUserTip() {
        val appVersionCode = AndroidUtils.getVersionCode(requireActivity())
        // A stored code of -1 marks a first run, and saving the current version code makes later
        // checks false.
        val isNewUser = (AppStatusPrefs.getWelcomeAppCode(requireActivity()) == -1)
        if (isNewUser) {
            AppStatusPrefs.setWelcomeAppCode(requireActivity(), appVersionCode)
        }
        // Logged-in first-run users still get the code saved, but they see no dialog.
        if (isNewUser && !UserPrefs.isLoggedIn(requireActivity())) {
            val dialog = NewUserTipDialog.newInstance()
            dialog.showDialog(this.childFragmentManager)
        }
    }

    private fun buildItems() {
        val items = Items()
        // Both branches produce ReviewItem(userData), so the header row is always first, holding
        // null until traffic data arrives.
        if (userData != null) {
            items.add(ReviewItem(userData))
        } else {
            items.add(ReviewItem(null))
        }
        items.add(ProviderStub())
        // In the review channel the list is only the header and traffic rows.
        if (!ReviewUtils.isAppReviewChannel(context)) {
            if (entryList?.isNotEmpty() == true) {
                items.add(MainTitleModel(R.drawable.img_video_logo, "观看可加快分红累计"))
            }

            // For example, no ad result gives header, stub, marker, while two ads give header,
            // stub, title, video, video.
            if (entryList == null) {
                items.add(ProviderMarker())
            } else if (entryList!!.isNotEmpty()) {
                entryList!!.forEach {
                    items.add(MainMobileVideoProviderModel(it))
                }
            }
        }
        // The adapter receives a fresh list on each call rather than incremental changes.
        adapter.updateItems(items)
    }

    private fun initViews() {
        recyclerView = mainView.findViewById(R.id.recycler_view)
        titleBar = mainView.findViewById(R.id.navigationBar)
        mPtrRefresh = mainView.findViewById(R.id.ptr_refresh)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = SimpleMultiTypeAdapter()
        // This must run before the buildItems call below, because it creates
        // mainMobileHeadProvider and gives the adapter a binder for every item class that
        // buildItems adds.
        registerProviders()
        recyclerView.adapter = adapter
        mPtrRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(
                frame: PtrFrameLayout,
                content: View,
                header: View
            ): Boolean {
                // A pull starts a refresh only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                reloadData()
            }

        })
        // This first build runs before any data, giving a null header, the traffic row, and the
        // marker outside the review channel.
        buildItems()
    }

    private fun registerProviders() {
        // Both binders are kept in fields because the observer, onResume and onDestroy call them
        // directly.
        mainMobileHeadProvider = MobileHeadBinder(this@ViewFragmentMobileData)
        mainMobileTrafficProvider = MainMobileTrafficBinder(this@ViewFragmentMobileData.childFragmentManager)
        adapter.register(
            ReviewItem::class.java,
            mainMobileHeadProvider
        )
        adapter.register(
            MainMobileVideoProviderModel::class.java,
            MainMobileVideoProvider()
        )
        adapter.register(
            ProviderMarker::class.java,
            LoadingProvider()
        )
        adapter.register(
            ProviderStub::class.java,
            mainMobileTrafficProvider
        )
        adapter.register(
            MainTitleModel::class.java,
            MainTitleProvider()
        )
    }

    private fun initTitleBar() {
        // The title layout is inflated without a parent and then placed centred in the toolbar.
        val inflate = LayoutInflater.from(activity).inflate(R.layout.widget_main_titlebar, null)
        titleBar.addViewWithGravity(inflate, Gravity.CENTER)
        titleBar.addViewWithGravity(
            CoinNumberView(requireActivity(), this).apply {
                this.setNumberColor(Color.WHITE)
            },
            Gravity.RIGHT
        )
        titleBar.addViewWithGravity(
            PersonImgView(requireActivity(), this),
            Gravity.LEFT
        )
        ClToolbar.attach(activity, titleBar)
    }

    private fun reloadData() {
        viewModel.requestAds()
        viewModel.refreshSource()
    }

    override fun onResume() {
        super.onResume()
        // This clears a spinner left running; on resume only the traffic data and the traffic row
        // reload, not the ads.
        mPtrRefresh.refreshComplete()
        viewModel.refreshSource()
        mainMobileTrafficProvider.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending callbacks on the inherited handler are dropped so none run after destruction.
        handler.removeCallbacksAndMessages(null)
        mainMobileHeadProvider.stopLoading()
        // This matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun updateData(event: ViewPosition) {
        // Events with any other state are ignored.
        if (event.state == 1) {
            reloadData()
        }
    }

}
