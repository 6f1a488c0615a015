/*
 * A reward tab screen that shows sign-in, coin-box, banner and invite sections as rows of one
 * RecyclerView, with pull-to-refresh. The view is inflated once. Pulling down, resuming or first
 * creation asks GainCoinsViewModel and BannerViewModel to load data. Each load observer keeps the
 * latest non-null model in a field, then refreshItems rebuilds the list in a fixed order. Claim
 * results (box video, sign-in, invite, level-up) close the loading dialog and reload level info.
 * They then show a tip on failure, or a reward dialog and a user-info refresh on success.
 */
package com.tormeren.duobao.ui.main.fragment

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
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.main.InviteStats
import com.tormeren.duobao.model.main.LevelUpInfo
import com.tormeren.duobao.model.main.MainGainResModel
import com.tormeren.duobao.model.main.MainHeadModel
import com.tormeren.duobao.model.main.MainSignInModel
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.main.MainActivity
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.provider.BannerProvider
import com.tormeren.duobao.ui.main.provider.MainGainResProvider
import com.tormeren.duobao.ui.main.provider.MainInviteInfoProvider
import com.tormeren.duobao.ui.main.provider.MainSignInProvider
import com.tormeren.duobao.ui.main.widget.CoinNumberView
import com.tormeren.duobao.ui.main.widget.PersonImgView
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.viewmodel.BannerViewModel
import com.tormeren.duobao.viewmodel.GainCoinsViewModel
import com.tormeren.duobao.widget.dialog.LoadingDialog
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh
import com.tormeren.duobao.widget.servicedialog.BaseBoxAdDialog
import com.tormeren.duobao.widget.servicedialog.NormalRewardTipDialog
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.libraries.clui.multitype.Items
import com.dratetia.libraries.clui.tips.Tips
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

/**
 * Rows are drawn by providers registered per model class; the providers receive this fragment so
 * row clicks can reach the view models observed here.
 */
class FragmentGetMoney : BaseFragment() {

    /**
     * Cached root view; onCreateView builds views and observers only while this is null, so a
     * second onCreateView call returns the same view without re-registering anything.
     */
    private var mainView: View? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleBar: ClToolbar
    private lateinit var adapter: SimpleMultiTypeAdapter
    private lateinit var mPtrRefresh: DratetiaPtrRefresh
    /**
     * The model fields below keep the last non-null response, so a failed or empty reload leaves
     * the section that is already shown in place.
     */
    private var taskModel: InviteStats? = null
    private var prizeModel: LevelUpInfo? = null
    private var signInModel: MainSignInModel? = null
    private var coinModel: MainGainResModel? = null
    private var bannerModel: MainHeadModel? = null
    private lateinit var mainSignInProvider: MainSignInProvider
    /**
     * Lazy because requireActivity needs the fragment to be attached; it is first touched inside
     * the sign-in result observer.
     */
    private val rewardHelper: RewardController by lazy { RewardController(requireActivity()) }

    /**
     * NONE skips synchronization because it is only read from main-thread lifecycle and observer
     * code; scoping to this fragment keeps the same ViewModel across configuration changes.
     */
    private val viewModel: GainCoinsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(GainCoinsViewModel::class.java)
    }
    private val bannerViewModel: BannerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(BannerViewModel::class.java)
    }
    /**
     * Created on the first showLoading call and reused after that.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mainView == null) {
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_tab_money, container, false)
            initViews()

            // The toolbar is only filled in when hosted by MainActivity; any other host hides it.
            if (requireActivity() is MainActivity) {
                setupToolbar()
            } else {
                titleBar.visibility = View.GONE
            }

            // Runs inside the null check, so observers are attached once per fragment instance
            // with the fragment as lifecycle owner.
            observeViewModels()
        }
        return mainView
    }

    private fun initViews() {
        // mainView was assigned just before initViews is called, so the !! dereferences hold here.
        recyclerView = mainView!!.findViewById(R.id.recycler_view)
        titleBar = mainView!!.findViewById(R.id.navigationBar)
        mPtrRefresh = mainView!!.findViewById(R.id.ptr_refresh)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = SimpleMultiTypeAdapter()
        recyclerView.adapter = adapter

        // Must follow adapter creation because registration is done on the adapter.
        registerProviders()

        mPtrRefresh.setPtrHandler(object : PtrHandler {
            // Delegates to the default check, which allows a pull only when the content can no
            // longer scroll up.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData()
            }

        })
        // Starts a refresh at once, which goes through onRefreshBegin and calls loadData.
        mPtrRefresh.autoRefresh(true)
    }

    /**
     * Fires all four GainCoinsViewModel loads and the banner load; results arrive through the
     * observers set up in observeViewModels.
     */
    private fun loadData() {
        viewModel.triggerLoadSignInModel()
        viewModel.triggerLoadBoxInfo()
        viewModel.triggerLoadInviteInfo()
        viewModel.triggerLoadLevelInfo()
        bannerViewModel.setBannerId("2")
    }

    private fun observeViewModels() {
        //启动时初始化数据
        viewModel.triggerLoadSignInModel()
        viewModel.triggerLoadBoxInfo()
        viewModel.triggerLoadInviteInfo()
        viewModel.triggerLoadLevelInfo()
        bannerViewModel.setBannerId("2")
        // The emitted values are ignored; any emission of loadAdTrigger shows the loading dialog
        // and any emission of loadRewardTrigger hides it.
        viewModel.loadAdTrigger.observe(this, Observer { showLoading() })
        viewModel.loadRewardTrigger.observe(this, Observer { hideLoading() })

        // The banner, box, sign-in and invite observers each call refreshComplete, so the first
        // result to arrive ends the pull indicator.
        bannerViewModel.banners.observe(this, Observer {
            mPtrRefresh.refreshComplete()
            if (it != null) {
                bannerModel = it
            }
            refreshItems()
        })

        viewModel.boxInfoResult.observe(this, Observer {
            val responseBody = it
            mPtrRefresh.refreshComplete()
            if (responseBody != null) {
                val networkResult: MainGainResModel? = responseBody.data
                if (networkResult != null) {
                    coinModel = networkResult
                }
            }
            refreshItems()
        })

        // Only stores the model without rebuilding the list; prizeModel is read later by the
        // level-up reward dialog.
        viewModel.levelInfoResult.observe(this, Observer {
            val responseBody = it
            if (responseBody != null) {
                val networkResult: LevelUpInfo? = responseBody.data
                if (networkResult != null) {
                    prizeModel = networkResult
                }
            }
        })

        viewModel.signInModelResult.observe(this, Observer {
            val responseBody = it
            mPtrRefresh.refreshComplete()
            if (responseBody != null) {
                val networkResult: MainSignInModel? = responseBody.data
                if (networkResult != null) {
                    signInModel = networkResult
                }
            }
            refreshItems()
        })

        viewModel.inviteInfoResult.observe(this, Observer {
            val responseBody = it
            mPtrRefresh.refreshComplete()
            if (responseBody != null) {
                val networkResult: InviteStats? = responseBody.data
                if (networkResult != null) {
                    taskModel = networkResult
                }
            }
            refreshItems()
        })

        // Level info is reloaded whatever the outcome. A null body or non-zero code shows the
        // message, which is null when the body itself is null. Success reloads box info, tracks
        // the open type and shows the reward dialog.
        viewModel.receiveVideoResult.observe(this, Observer {
            val responseBody = it
            viewModel.triggerLoadLevelInfo()
            hideLoading()
            if (responseBody == null || responseBody.code != 0) {
                Tips.show(requireActivity(), responseBody?.msg)
            } else {
                viewModel.triggerLoadBoxInfo()
                EventTracker.trackEvent(
                    activity,
                    "db_page_click",
                    "领取宝箱成功_${responseBody.data.openType}"
                )
                BaseBoxAdDialog.showDialog(
                    "3127",
                    this@FragmentGetMoney,
                    "领取成功",
                    responseBody.data.reward?.money,
                    responseBody.data.showType,
                    responseBody.data.openType
                )
                LoginManager.refreshUserInfo(requireActivity())
            }
        })

        // signedNum is treated as a 1-based day count into typeList: signedNum 3 reads
        // typeList[2], and with a two-entry list getOrNull yields null, so signedType is null.
        viewModel.clickSignInResult.observe(this, Observer {
            val responseBody = it
            viewModel.triggerLoadLevelInfo()
            hideLoading()
            if (responseBody == null || responseBody.code != 0) {
                Tips.show(requireActivity(), responseBody?.msg)
            } else {
                responseBody.data.signedNum?.let {
                    var signedType: String? = null
                    val mainSignInData = signInModel

                    if (mainSignInData != null) {
                        signedType = mainSignInData.typeList?.getOrNull(it.toInt() - 1)
                    }

                    val finalData = responseBody.data
                    if (finalData != null) {
                        // The same signedType is passed as both the third and fourth argument.
                        rewardHelper.requestSignIn(
                            finalData.adId,
                            finalData.videoId,
                            signedType,
                            signedType,
                            finalData.more,
                            finalData.reward
                        )
                    }
                }

                // Reloading the sign-in model makes the sign-in row reflect the new count once the
                // result arrives.
                viewModel.triggerLoadSignInModel()
                LoginManager.refreshUserInfo(requireActivity())
            }
        })

        // On success the invite stats are reloaded so the invite row updates, then the invite
        // reward tip is shown.
        viewModel.inviteRewardResult.observe(this, Observer {
            val responseBody = it
            viewModel.triggerLoadLevelInfo()
            hideLoading()
            if (responseBody == null || responseBody.code != 0) {
                Tips.show(requireActivity(), responseBody?.msg)
            } else {
                viewModel.triggerLoadInviteInfo()
                LoginManager.refreshUserInfo(requireActivity())
                NormalRewardTipDialog.showInviteReward("3122", requireActivity())
            }
        })

        // The dialog's last two arguments both come from the last loaded prizeModel; they are null
        // if level info has not arrived yet.
        viewModel.levelUpRewardResult.observe(this, Observer {
            val responseBody = it
            viewModel.triggerLoadLevelInfo()
            hideLoading()
            if (responseBody == null || responseBody.code != 0) {
                Tips.show(requireActivity(), responseBody?.msg)
            } else {
                BaseBoxAdDialog.showDialog(
                    "3127",
                    this@FragmentGetMoney,
                    "领取成功",
                    responseBody.data.coinReward,
                    prizeModel?.prizeShowType,
                    prizeModel?.prizeShowType
                )
                LoginManager.refreshUserInfo(requireActivity())
            }
        })
    }

    /**
     * Builds rows in a fixed order: sign-in, coin box, banner, invite. A model that has not loaded
     * yet is left out. Example: only banner and invite loaded gives a two-row list; with nothing
     * loaded the adapter receives an empty list.
     */
    private fun refreshItems() {
        val items: Items = Items()
        val signInData = signInModel
        if (signInData != null) {
            items.add(signInData)
        }
        // On the review channel the coin-box row is never added, even when coinModel is loaded.
        if (!ReviewUtils.isAppReviewChannel(context)) {
            val gainResData = coinModel
            if (gainResData != null) {
                items.add(gainResData)
            }
        }
        val bannerData = bannerModel
        if (bannerData != null) {
            items.add(bannerData)
        }
        val withdrawInfoData = taskModel
        if (withdrawInfoData != null) {
            items.add(withdrawInfoData)
        }
        adapter.updateItems(items)
    }

    private fun registerProviders() {
        // Kept in a field so onDestroy can stop its rotation; the other providers are not
        // referenced again.
        mainSignInProvider = MainSignInProvider(this)
        adapter.register(MainSignInModel::class.java, mainSignInProvider)
        adapter.register(MainGainResModel::class.java, MainGainResProvider(this))
        adapter.register(MainHeadModel::class.java, BannerProvider())
        adapter.register(InviteStats::class.java, MainInviteInfoProvider(this))
    }

    /**
     * Coin count goes on the right and the avatar on the left; attach binds the toolbar to the
     * host activity.
     */
    private fun setupToolbar() {
        titleBar.title = "福利"
        titleBar.addViewWithGravity(CoinNumberView(requireActivity(), this), Gravity.RIGHT)
        titleBar.addViewWithGravity(PersonImgView(requireActivity(), this), Gravity.LEFT)

        ClToolbar.attach(activity, titleBar)
    }

    /**
     * Reloads the four GainCoinsViewModel sections each time the screen returns, but not the
     * banner. refreshComplete clears any pull indicator left running.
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
     * Creates the dialog on first use and shows it only when not already visible, so repeated
     * triggers do not stack shows.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireContext())
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lateinit provider is set only in onCreateView, so the check avoids an
        // UninitializedPropertyAccessException when the view was never created.
        if (this::mainSignInProvider.isInitialized) {
            mainSignInProvider.stopRotation()
        }
        hideLoading()
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }
}
