/*
 * Shows a reward page as a pull-to-refresh RecyclerView whose rows are rebuilt from data loaded
 * through GainCoinsViewModel and BannerViewModel. Pulling down, the automatic refresh at start and
 * onResume each ask the view models to reload; the observers registered in observeViewModels cache
 * each non-null result in a field and call loadRewardList, which rebuilds the items from the
 * sign-in model, a title row and a leaderboard parsed from embedded JSON. Reward-claim results run
 * a second observer path that dismisses the loading dialog, reloads the affected data and then
 * shows a success dialog or the server message.
 */
package com.tormeren.duobao.ui.main.review

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.MainApplyUserModel
import com.tormeren.duobao.model.MainApplyUserListModel
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.model.main.LevelUpInfo
import com.tormeren.duobao.model.main.MainGainResModel
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.MainSignInModel
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.provider.BannerProvider
import com.tormeren.duobao.ui.main.provider.MainGainResProvider
import com.tormeren.duobao.ui.main.provider.MainInviteInfoProvider
import com.tormeren.duobao.ui.main.provider.MainSignInProvider
import com.tormeren.duobao.ui.main.provider.MainTitleModel
import com.tormeren.duobao.ui.main.provider.MainTitleProvider
import com.tormeren.duobao.ui.main.review.MainApplyUserProvider
import com.tormeren.duobao.ui.main.widget.CoinNumberView
import com.tormeren.duobao.ui.main.widget.PersonImgView
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.viewmodel.BannerViewModel
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.tormeren.duobao.widget.dialog.LoadingDialog
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.servicedialog.BaseBoxAdDialog
import com.tormeren.duobao.widget.servicedialog.NormalRewardTipDialog
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.tips.Tips
import com.google.gson.Gson
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrHandler

class ViewFragmentGetMoney : BaseFragment() {
    /**
     * Created on first use with requireActivity(), so it must not be touched before the fragment
     * is attached.
     */
    private val rewardHelper by lazy { RewardController(requireActivity()) }
    /**
     * NONE skips lazy locking because it is only read on the main thread;
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives view
     * recreation.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(GainCoinsViewModel::class.java)
    }
    //头部banner
    private val bannerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(BannerViewModel::class.java)
    }

    /**
     * Last non-null box info from boxInfoResult; a failed or empty load keeps the previous value.
     */
    private var rewardInfo: MainGainResModel? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Cached sign-in model, added as the first row and also read by clickSignInResult to find the
     * money for the signed day.
     */
    private var signInInfo: MainSignInModel? = null
    private lateinit var adapter: SimpleMultiTypeAdapter
    private lateinit var mainView: View
    //标题栏
    private lateinit var titleBar: ClToolbar
    private lateinit var mPtrRefresh: DratetiaPtrRefresh
    /**
     * Created on the first showLoadingDialog call and reused afterwards.
     */
    private var loadingDialog: LoadingDialog? = null
    private var userInfo: InviteStats? = null
    private lateinit var mainSignInProvider: MainSignInProvider
    /**
     * Last level info; its prizeShowType is passed to the level-up success dialog.
     */
    private var prizeInfo: LevelUpInfo? = null
    private var bannerInfo: MainHeadModel? = null

    /**
     * The inflated view is kept in mainView, so when the fragment's view is recreated the same
     * view is returned and views, adapter and observers are not set up a second time, which would
     * register duplicate observers.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (!this::mainView.isInitialized) {
            mainView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_tab_money, container, false)
            initViews()
            // The custom toolbar is only filled in when hosted by ViewMainActivity; in any other
            // host it is hidden.
            if (requireActivity() is ViewMainActivity) {
                setupToolbar()
            } else {
                titleBar.visibility = View.GONE
            }
            observeViewModels()
        }
        return mainView
    }

    private fun initViews() {
        recyclerView = mainView.findViewById(R.id.recycler_view)
        titleBar = mainView.findViewById(R.id.navigationBar)
        mPtrRefresh = mainView.findViewById(R.id.ptr_refresh)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = SimpleMultiTypeAdapter()
        recyclerView.adapter = adapter
        setupAdapter()
        // A pull is allowed only when the list cannot scroll further up; a started refresh reloads
        // everything through loadCoinsData.
        mPtrRefresh.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(
                frame: PtrFrameLayout,
                content: View,
                header: View
            ): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadCoinsData()
            }
        })
        // Starts a refresh as soon as the views exist, which calls onRefreshBegin and so
        // loadCoinsData.
        mPtrRefresh.autoRefresh(true)

    }

    /**
     * Only triggers loads; the data comes back through the observers in observeViewModels, which
     * end the refresh spinner and rebuild the list.
     */
    private fun loadCoinsData() {
        viewModel.triggerLoadSignInModel()
        viewModel.triggerLoadBoxInfo()
        viewModel.triggerLoadInviteInfo()
        viewModel.triggerLoadLevelInfo()
        bannerViewModel.setBannerId("2")
    }

    /**
     * The same loads are fired before the observers below are registered, so the first responses
     * are handled by those observers once the fragment's lifecycle lets them run.
     */
    private fun observeViewModels() {
        viewModel.triggerLoadSignInModel()
        viewModel.triggerLoadBoxInfo()
        viewModel.triggerLoadInviteInfo()
        viewModel.triggerLoadLevelInfo()
        bannerViewModel.setBannerId("2")
        // The two triggers bracket an ad or reward step: the first shows the loading dialog, the
        // second hides it.
        viewModel.loadAdTrigger.observe(this) {
            showLoadingDialog()
        }
        viewModel.loadRewardTrigger.observe(this) {
            dismissLoadingDialog()
        }
        // Banner, box, sign-in and invite responses all stop the pull spinner and rebuild the
        // list, even when the response is null, in which case the old cached value is kept.
        bannerViewModel.banners.observe(this) {
            mPtrRefresh.refreshComplete()
            it?.let { bannerInfo = it }
            loadRewardList()
        }
        viewModel.boxInfoResult.observe(this) {
            mPtrRefresh.refreshComplete()
            it?.data?.let {
                rewardInfo = it
            }
            loadRewardList()
        }
        // Level info only updates the cache; it neither rebuilds the list nor ends the refresh.
        viewModel.levelInfoResult.observe(this) {
            it?.data?.let { this.prizeInfo = it }
        }
        viewModel.signInModelResult.observe(this) {
            mPtrRefresh.refreshComplete()
            it?.data?.let { signInInfo = it }
            loadRewardList()
        }
        viewModel.inviteInfoResult.observe(this) {
            mPtrRefresh.refreshComplete()
            it?.data?.let {
                userInfo = it
            }
            loadRewardList()
        }
        // Every claim result reloads level info and hides the loading dialog first; only code 0
        // counts as success, and any other code, or a null result, shows the message instead.
        viewModel.receiveVideoResult.observe(this) {
            viewModel.triggerLoadLevelInfo()
            dismissLoadingDialog()
            if (it?.code == 0) {
                viewModel.triggerLoadBoxInfo()
                // The event label carries the box's openType, so successful claims are counted per
                // open type.
                EventTracker.trackEvent(
                    activity,
                    "db_page_click",
                    "领取宝箱成功_" + it.data.openType
                )
                BaseBoxAdDialog.showDialog(
                    "3127",
                    this,
                    "领取成功",
                    it.data.reward?.money,
                    it.data.showType,
                    it.data.openType
                )
                LoginManager.refreshUserInfo(requireActivity())
            } else {
                Tips.showMessage(requireActivity(), it?.msg)
            }
        }
        // On success the reward amount comes from the sign-in model's typeList at the 1-based
        // signed day: signedNum 3 reads typeList[2]. If the sign-in model or its list is missing,
        // money stays null and is still passed on.
        viewModel.clickSignInResult.observe(this) {
            viewModel.triggerLoadLevelInfo()
            dismissLoadingDialog()
            if (it?.code == 0) {
                var money: String? = null
                // The signed-in reward is requested only when signedNum is present; the sign-in
                // model is reloaded in every success case.
                it.data.signedNum?.let { day ->
                    signInInfo?.typeList?.let { money = it[day.toInt() - 1] }
                    it.data?.let { reward ->
                        rewardHelper.requestSignIn(
                            reward.adId, reward.videoId, money, money,
                            reward.more, reward.reward
                        )
                    }
                }
                viewModel.triggerLoadSignInModel()
                LoginManager.refreshUserInfo(requireActivity())
            } else {
                Tips.showMessage(requireActivity(), it?.msg)
            }
        }
        // A successful invite claim reloads the invite stats and user info before showing the
        // invite reward dialog.
        viewModel.inviteRewardResult.observe(this) {
            viewModel.triggerLoadLevelInfo()
            dismissLoadingDialog()
            if (it?.code == 0) {
                viewModel.triggerLoadInviteInfo()
                LoginManager.refreshUserInfo(requireActivity())
                NormalRewardTipDialog.showInviteReward("3122", requireActivity())
            } else {
                Tips.showMessage(requireActivity(), it?.msg)
            }
        }
        // A successful level-up claim shows the coin reward, using the cached prizeInfo's
        // prizeShowType for both of the last two dialog arguments; both are null if level info has
        // not loaded.
        viewModel.levelUpRewardResult.observe(this) {
            viewModel.triggerLoadLevelInfo()
            dismissLoadingDialog()
            if (it?.code == 0) {
                val money = it.data.coinReward
                BaseBoxAdDialog.showDialog(
                    "3127",
                    this,
                    "领取成功", money, prizeInfo?.prizeShowType,
                    prizeInfo?.prizeShowType ?: null
                )
                LoginManager.refreshUserInfo(requireActivity())
            } else {
                Tips.showMessage(requireActivity(), it?.msg)
            }
        }
    }

    /**
     * Builds a new item list on every call, so the row order is always: sign-in card when loaded,
     * the title row, then the leaderboard rows.
     */
    private fun loadRewardList() {

        val list = Items()
        signInInfo?.let { list.add(it) }
        list.add(MainTitleModel(R.drawable.img_traffic_user_logo,"每日省流量，争做TOP1"))

        //本地固定的排行榜数据
        var json="{\n" +
                "    \"list\":[\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u01/132\",\n" +
                "            \"name\":\"用户A\",\n" +
                "            \"coin\":546463\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u02/132\",\n" +
                "            \"name\":\"用户B\",\n" +
                "            \"coin\":503721\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u03/132\",\n" +
                "            \"name\":\"用户C\",\n" +
                "            \"coin\":468902\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u04/132\",\n" +
                "            \"name\":\"用户D\",\n" +
                "            \"coin\":459381\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u05/132\",\n" +
                "            \"name\":\"用户E\",\n" +
                "            \"coin\":420967\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u06/132\",\n" +
                "            \"name\":\"用户F\",\n" +
                "            \"coin\":409829\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u07/132\",\n" +
                "            \"name\":\"用户G\",\n" +
                "            \"coin\":379281\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u08/132\",\n" +
                "            \"name\":\"用户H\",\n" +
                "            \"coin\":360921\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u09/132\",\n" +
                "            \"name\":\"用户I\",\n" +
                "            \"coin\":339820\n" +
                "        },\n" +
                "        {\n" +
                "            \"avatar\":\"http://avatar.example/u10/132\",\n" +
                "            \"name\":\"用户J\",\n" +
                "            \"coin\":290932\n" +
                "        }\n" +
                "    ]\n" +
                "}"


        // Parsed again with a new Gson on every rebuild, so each call produces fresh model
        // objects.
        val bean = Gson().fromJson(json, MainApplyUserListModel::class.java)
        val applys = bean.list

        // Each row gets its 0-based position, first entry 0 and last entry 9, before being
        // appended after the title row.
        applys.forEachIndexed { index, model ->
            model.index = index
            list.add(model)
        }

        // Replaces the adapter's whole content with the rebuilt list.
        adapter.updateItems(list)
    }


    /**
     * Each model class is bound to the provider that renders it; the sign-in provider is also kept
     * in a field so onDestroy can call stopRotation on it.
     */
    private fun setupAdapter() {
        mainSignInProvider = MainSignInProvider(this).also { adapter.register(MainSignInModel::class.java, it) }
        adapter.register(MainGainResModel::class.java, MainGainResProvider(this))
        adapter.register(MainHeadModel::class.java, BannerProvider())
        adapter.register(InviteStats::class.java, MainInviteInfoProvider(this))
        adapter.register(MainApplyUserModel::class.java,MainApplyUserProvider())
        adapter.register(MainTitleModel::class.java,MainTitleProvider())
    }

    /**
     * Title in the middle, coin count on the right and person image on the left, then the toolbar
     * is attached to the host activity.
     */
    private fun setupToolbar() {
        titleBar.setTitle( "发现")
        titleBar.addViewWithGravity(CoinNumberView(requireActivity(), this), Gravity.RIGHT)
        titleBar.addViewWithGravity(PersonImgView(requireActivity(), this), Gravity.LEFT)
        ClToolbar.attach(activity, titleBar)
    }

    /**
     * Each resume reloads box, invite, level and sign-in data, but not the banner; refreshComplete
     * ends any spinner still showing, and the responses rebuild the list through the observers.
     */
    override fun onResume() {
        super.onResume()
        viewModel.triggerLoadBoxInfo()
        viewModel.triggerLoadInviteInfo()
        viewModel.triggerLoadLevelInfo()
        viewModel.triggerLoadSignInModel()
        mPtrRefresh.refreshComplete()
    }

    /**
     * Repeated ad triggers reuse the one dialog and only show it when it is not already visible,
     * so dialogs never stack.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    /**
     * Depends on onCreateView having run, because mainSignInProvider is set there; the dialog is
     * hidden so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainSignInProvider.stopRotation()
        dismissLoadingDialog()
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so the many callers can
     * call it without checking first.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.run {
            if (isShowing) dismiss()
        }
    }

    companion object
}
