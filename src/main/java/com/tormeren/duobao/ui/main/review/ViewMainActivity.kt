/*
 * Hosts the main tabbed screen, starting ad loading, the update check, the network check and
 * EventBus registration when it is created. Tab selection comes from the "tabIndex" intent extra,
 * onNewIntent, TabSelectEvent and user taps, and each of these goes through
 * mainViewModel.selectTab. The view model's tab list and position LiveData then drive a
 * MainTabController and keep the TabLayout in step. The EventBus registration made in initViews is
 * released in onDestroy. The back key exits only on a second press within 2000 ms.
 */
package com.tormeren.duobao.ui.main.review

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import cn.branonex.adstatistic.AdStatistics.EventRecorder
import cn.branonex.analytics.StatAgent
import cn.branonex.user.storage.UserPrefs as LoginPrefs
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.NetworkCheckScheduler
import com.tormeren.duobao.event.RedDotEvent
import com.tormeren.duobao.event.LogoutEvent
import com.tormeren.duobao.event.UserWrapper
import com.tormeren.duobao.event.TabSelectEvent
import com.tormeren.duobao.extra.arch.OffNullObserver
import com.tormeren.duobao.model.main.RewardModel
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.MainAdManager
import com.tormeren.duobao.ui.main.RewardController
import com.tormeren.duobao.ui.main.TabData
import com.tormeren.duobao.utils.AdDownloadConfirmer
import com.tormeren.duobao.utils.ImageDownloader
import com.tormeren.duobao.utils.IntentNavigator
import com.tormeren.duobao.utils.PrefsUtil
import com.tormeren.duobao.utils.RedDotManager
import com.tormeren.duobao.utils.ReviewUtils
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.clupdate.UpdateCallbackAdapter
import com.dratetia.support.clupdate.UpdateChecker
import com.dratetia.support.clupdate.UpdateInfo
import com.dratetia.support.clutils.utils.DeviceUuidFactory
import com.dratetia.support.clutils.utils.StatusBarUtils
import com.dratetia.support.courier.ServiceManager
import com.dratetia.support.permission.PermissionHelper
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ViewMainActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    private lateinit var mainViewModel: ViewMainActivityViewModel
    private lateinit var tab: TabLayout
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private var mLastBackKeyPressedTime: Long = 0

    private var mAdapter: MainTabController? = null
    /**
     * Last position accepted by onTabSelected, starting at 0. It is used to restore the
     * highlighted tab when a tap on the login-gated tab is redirected to the login screen.
     */
    private var selectTab = 0

    companion object {
        /**
         * The default index of -1 adds no extra, so the activity reads -1 back, and the view model
         * ignores -1.
         */
        fun start(context: Context, index : Int = -1) {
            val intent = Intent(context, ViewMainActivity::class.java)
            if (index >= 0) intent.putExtra("tabIndex", index)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {
        // 初始化广告管理器
        MainAdManager.init(this)
        MainAdManager.loadDefaultAd()
        AppStatusPrefs.incrementOpenAppCount(this)

        setupUpdateCheck()
        NetworkCheckScheduler.scheduleCheck()

        // This flag acts once: it is cleared before the confirmation is shown, so the dialog
        // appears only once each time the flag is set. A null adCode is looked up as an empty key.
        val should = AppStatusPrefs.getBoolean("duobao_common_status", this, "whether_invoke_home_page_picture_url", false)
        if (should) {
            AppStatusPrefs.putBoolean("duobao_common_status", this, "whether_invoke_home_page_picture_url", false)
            val ad = AdManager.getAdData(EventRecorder.adCode ?: "")
            if (ad != null) {
                AdDownloadConfirmer.showDownloadConfirm(this, ad) {
                    ad.adExposureListener = EmptyAdView(this)
                }
            }
        }

        ServiceManager.getInstance().start()

        EventBus.getDefault().register(this)

        // Without the extra this is -1; with a null intent it is null. selectTab ignores both.
        val index = intent?.getIntExtra("tabIndex", -1)

        mainViewModel = ViewModelProviders.of(this).get(ViewMainActivityViewModel::class.java)
        tab = findViewById(R.id.tab)
        tab.addOnTabSelectedListener(this)

        // Every tab list emission replaces the controller, which binds the fragment container to
        // the TabLayout.
        mainViewModel.getTabsLiveData().observe(this, OffNullObserver<List<TabData>> { tabDatas ->
            mAdapter = MainTabController(this, R.id.fragmentContainer, tab, tabDatas)
            mAdapter?.detachFragments()
        })

        // select() is called only when the tab is not already selected, because select() fires
        // onTabSelected, which calls selectTab again. The view model ignores an unchanged
        // position, so the round trip stops there.
        mainViewModel.getTabPositionLiveData().observe(this, OffNullObserver<Int> { position ->
            val selectTab = tab.getTabAt(position)
            selectTab?.apply {
                if (!isSelected) select()
            }
            mAdapter?.selectTab(position)
        })

        // This must run before selectTab, because selectTab reads the lateinit tabs list and would
        // throw UninitializedPropertyAccessException if the list were unset.
        mainViewModel.initTabs()

        mainViewModel.selectTab(index)
        mainViewModel.triggerRefresh()
        IntentNavigator.openBrowserFromIntent(this, intent)

        setupStatusBar()
    }


    private fun setupUpdateCheck() {
        checkAppUpdate()
    }

    private fun checkAppUpdate() {
        val openUDID = DeviceUuidFactory.getIns(this).deviceUuid.toString()
        UpdateChecker.checkUpdate(this, openUDID, object : UpdateCallbackAdapter() {
            // promptInterval is parsed as whole seconds, and a non-numeric value makes
            // Integer.valueOf throw. For "3600" the next prompt time is stored as now plus
            // 3,600,000 ms, and then the package download starts.
            override fun onConfirm(response: UpdateInfo) {
                // 下载安装包
                val delay = Integer.valueOf(response.promptInterval).times(1000L)
                val curTime = System.currentTimeMillis()
                // app下次启动的更新提示时间
                val lastHintTime = curTime + delay
                PrefsUtil.putLong(this@ViewMainActivity, "app_last_update_time", lastHintTime)
                ImageDownloader.startDownload(this@ViewMainActivity, response.releaseLink, "升级星野")
            }

            override fun onConfirmWithContext(ctx: Context, response: UpdateInfo) {
            }

            // Same next-prompt calculation as onConfirm, but nothing is downloaded.
            override fun onCancel(response: UpdateInfo) {
                val delay = Integer.valueOf(response.promptInterval).times(1000L)
                val curTime = System.currentTimeMillis()
                // app下次启动的更新提示时间
                val lastHintTime = curTime + delay
                PrefsUtil.putLong(this@ViewMainActivity, "app_last_update_time", lastHintTime)
            }
        })
    }

    @Subscribe
    fun loginOut(event: LogoutEvent) {
        finish()
    }

    @Subscribe
    fun indexChange(event: TabSelectEvent) {
        mainViewModel.selectTab(event.index)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onTabSelected(tablayout: TabLayout.Tab?) {
        tablayout?.let {
            // The gated tab is index 2 on the review channel and 3 otherwise. When it is tapped
            // while logged out, the login screen opens and the last accepted tab is reselected.
            // That reselection calls back in here with the old position, which passes the check.
            // The early return keeps the view model from switching fragments.
            if (it.position == (if (ReviewUtils.isAppReviewChannel(this)) 2 else 3) && !LoginPrefs.isLoggedIn(this)) {    //未登录切换我的时跳转登录
                LoginActivity.start(this)
                val realSelectedTablayout = tab.getTabAt(selectTab)
                realSelectedTablayout?.select()
                return
            } else {
                selectTab = it.position
            }
        }

        // A null tab passes null, which selectTab ignores.
        mainViewModel.selectTab(tablayout?.position)
    }

    override fun onTabUnselected(tablayout: TabLayout.Tab?) {
    }

    override fun onTabReselected(tablayout: TabLayout.Tab?) {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles a reused instance the same way as initViews. Without the extra the value is -1,
        // so the current tab is kept.
        val index = intent?.getIntExtra("tabIndex", -1)
        mainViewModel.selectTab(index)
        IntentNavigator.openBrowserFromIntent(this, intent)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        //按两次退出app
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN counts. Auto-repeat while the key is held and the
            // matching ACTION_UP are consumed without effect.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                handleBackPress() // 避免重复触发
            }
            return true // 无论是第一次还是第二次都消费事件，防止系统处理
        }
        return super.dispatchKeyEvent(event)
    }

    // 封装返回键处理逻辑
    private fun handleBackPress() {
        // 处理返回键
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms and another at 11500 ms differ by 1500, so the app exits. A
        // second press at 12500 ms differs by 2500, so the toast shows again and the window
        // restarts from that press.
        if (currentTime - mLastBackKeyPressedTime > 2000) {
            mLastBackKeyPressedTime = currentTime
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        } else {
            StatAgent.onExit(this)
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @Subscribe
    fun setBadgeEvent(event: RedDotEvent) {
        // Badge priority: a positive activity count shows the fixed "开奖" text, otherwise a
        // positive notify count shows that number, otherwise null clears the badge. The target
        // index is the same one used by the login gate.
        val openNumber = UserPrefs.getIntValue(this, UserPrefs.PREFS_ACTIVITY_NUMBER)
        val realNumber = UserPrefs.getIntValue(this, UserPrefs.PREFS_NOTIFY_NUMBER)
        if (openNumber > 0) {
            mAdapter?.setBadgeText(if (ReviewUtils.isAppReviewChannel(this)) 2 else 3, "开奖")
        } else if (realNumber > 0) {
            mAdapter?.setBadgeText(if (ReviewUtils.isAppReviewChannel(this)) 2 else 3, realNumber.toString())
        } else {
            mAdapter?.setBadgeText(if (ReviewUtils.isAppReviewChannel(this)) 2 else 3, null)
        }
    }

    private fun setupStatusBar() {
        StatusBarUtils.setTranslucentStatus(this, true)
        // The alpha byte is 00, so the status bar colour is fully transparent.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00ffffff"))
        StatusBarUtils.setLightStatusBar(this, false)
    }

    override fun onResume() {
        super.onResume()
        RedDotManager.fetchRedDot()
    }

    @Subscribe
    fun updateNewUser(event: UserWrapper) {
        val userInfo = event.user
        // isNewUser is compared as the string "1". Only then is a double-reward request made,
        // built from the user's reward and more fields.
        if (userInfo != null && userInfo.isNewUser == "1") {
            val rewardController = RewardController(this)
            val task = RewardModel("1", userInfo.reward, null)
            rewardController.requestDoubleReward("3104", "3102", userInfo.more, task)
        }
    }

}
