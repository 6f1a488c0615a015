/*
 * Hosts the main tabbed screen and runs startup work on creation: ad loading, an open-count
 * increment, an update check and a one-time ad prompt controlled by a stored flag. Tab clicks,
 * TabSelectEvent and the "tabIndex" intent extra all go to viewModel.selectTab. The view model's
 * tabsData builds a MainTabManager, and resolvedTabData drives both the TabLayout selection and
 * the fragment switch. EventBus registration happens in initViews and is undone in onDestroy.
 * Subscribers update the badge, new-user rewards and the guide view, and back presses are
 * intercepted for a two-press exit.
 */
package com.tormeren.duobao.ui.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import cn.branonex.adstatistic.AdStatistics
import cn.branonex.analytics.StatAgent
import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.NetworkCheckScheduler
import com.tormeren.duobao.event.TabSelectEvent
import com.tormeren.duobao.event.RedDotEvent
import com.tormeren.duobao.event.GuideTarget
import com.tormeren.duobao.event.LogoutEvent
import com.tormeren.duobao.event.UserWrapper
import com.tormeren.duobao.extra.arch.OffNullObserver
import com.tormeren.duobao.model.main.RewardModel
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.ui.main.widget.MainGuideView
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
import com.dratetia.support.courier.Courier
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    private lateinit var viewModel: MainActivityViewModel
    private lateinit var tabLayout: TabLayout
    /**
     * Created only when tabsData emits, so badge and select calls made earlier are skipped through
     * the safe calls.
     */
    private var fragmentSwitcher: MainTabManager? = null
    private lateinit var guideView: MainGuideView
    /**
     * Starting at 0 means the first back press always exceeds the 2000 ms window and shows the
     * toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Starts at 0, so a blocked tap before any allowed selection falls back to the first tab.
     */
    private var currentTabIndex = 0  // 记录当前tab索引，用于未登录时回退

    companion object {
        @JvmStatic
        fun start(context: Context, initIdx: Int = -1) {
            Intent(context, MainActivity::class.java).also {
                if(initIdx>=0) it.putExtra("tabIndex", initIdx)
                context.startActivity(it)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        guideView = findViewById(R.id.guide_view)

        MainAdManager.init(this)
        MainAdManager.loadDefaultAd()

        AppStatusPrefs.incrementOpenAppCount(this)

        // 检查更新
        checkUpdate()

        NetworkCheckScheduler.scheduleCheck()

        // 检查 AppStatusPrefs 中的标志
        val isNeedAd = AppStatusPrefs.getBoolean("duobao_common_status", this, "whether_invoke_home_page_picture_url", false)
        // The flag is cleared before the ad lookup, so the prompt is attempted once per time the
        // flag is set, even when no ad data comes back.
        if (isNeedAd) {
            // 重置标志
            AppStatusPrefs.putBoolean("duobao_common_status", this, "whether_invoke_home_page_picture_url", false)
            // 获取广告数据
            val adDataList = AdManager.getAdData(AdStatistics.EventRecorder.adVersion ?: "")
            adDataList?.let { ad ->
                AdDownloadConfirmer.showDownloadConfirm(this, ad) {
                    ad.setAdExposureListener(EmptyAdView(this))
                }
            }
        }

        //courier
        Courier.getInstance().init()
        // 注册事件总线
        EventBus.getDefault().register(this)
        // Evaluates to -1 when the extra is absent.
        val tabIndex = intent?.getIntExtra("tabIndex", -1)
        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)

        tabLayout = findViewById<TabLayout>(R.id.tab).apply {
            addOnTabSelectedListener(this@MainActivity)
        }

        // Each emission replaces the previous manager with one built for the new list.
        viewModel.tabsData.observe(this, OffNullObserver {
            fragmentSwitcher = MainTabManager(this, R.id.fragmentContainer, tabLayout, it)
            fragmentSwitcher?.detachFragments()
        })

        // select() fires onTabSelected, which passes the index back to selectTab, so it is called
        // only when the tab is not already selected.
        viewModel.resolvedTabData.observe(this, OffNullObserver {
            val tabCur = tabLayout.getTabAt(it)
            if (tabCur?.isSelected?.not() != false) {
                tabCur?.select()
            }
            fragmentSwitcher?.selectTab(it)
        })

        // Must run before selectTab, which reads the lateinit tabs list.
        viewModel.initTabs()
        viewModel.selectTab(tabIndex)
        viewModel.triggerRefresh()
        
        // onNewIntent repeats this for intents delivered to an existing instance.
        IntentNavigator.openBrowserFromIntent(this, getIntent())
        setupStatusBar()
    }
    private fun checkUpdate() {
        //app更新
        checkAppUpdate()
    }

    /**
     * 检查app更新
     */
    private fun checkAppUpdate() {
        //检测升级
        val deviceUuid = DeviceUuidFactory.getIns(this).deviceUuid.toString()
        // Both callbacks store the next prompt time as now plus promptInterval seconds. For
        // example, "3600" gives now + 3,600,000 ms. Integer.valueOf throws on a non-numeric
        // interval.
        UpdateChecker.checkUpdate(this, deviceUuid, object : UpdateCallbackAdapter() {
            override fun onConfirm(response: UpdateInfo) {
                // 记录升级时间
                val duration = Integer.valueOf(response.promptInterval) * 1000L
                PrefsUtil.putLong(this@MainActivity, "app_last_update_time", System.currentTimeMillis()+duration)
                ImageDownloader.startDownload(this@MainActivity, response.releaseLink, "升级示例应用")
            }

            override fun onCancel(response: UpdateInfo) {
                // 记录取消升级的时间
                val duration = Integer.valueOf(response.promptInterval) * 1000L
                PrefsUtil.putLong(this@MainActivity, "app_last_update_time", System.currentTimeMillis()+duration)
            }
        })
    }
    //注销
    @Subscribe
    fun loginOut(event: LogoutEvent){
        finish()
    }


    @Subscribe
    fun indexChange(event: TabSelectEvent) {
        viewModel.selectTab(event.index)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews so the destroyed activity gets no more events.
        EventBus.getDefault().unregister(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            // The login-gated tab sits at index 2 in the review channel and at 3 otherwise, the
            // same mapping setBadgeEvent uses.
            val mileTabIndex = if (ReviewUtils.isAppReviewChannel(this)) 2 else 3
            if (tab.position == mileTabIndex && 
                !cn.branonex.user.storage.UserPrefs.isLoggedIn(this)) {
                LoginActivity.start(this)
                // Reselecting the last allowed tab re-enters this method with that position, which
                // passes the check and resyncs the view model.
                tabLayout.getTabAt(currentTabIndex)?.select()
                return
            }
        }
        
        if (tab != null) {
            currentTabIndex = tab.position
        }
        // A null tab reaches selectTab as null, which does nothing.
        viewModel.selectTab(tab?.position)
    }
    override fun onTabReselected(tab: TabLayout.Tab?) {}
    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val tabIndex = intent?.getIntExtra("tabIndex", -1)
        viewModel.selectTab(tabIndex)
        // 同时处理浏览器打开请求
        IntentNavigator.openBrowserFromIntent(this, intent)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // 只拦截返回键，其他 key 正常传递
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first ACTION_DOWN counts. ACTION_UP and auto-repeats are still consumed
            // below, so the system never handles back.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                handleBackPress()
            }
            return true  // 消耗返回事件
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * 处理返回按钮. 连续按两次退出程序.
     */
    private fun handleBackPress() {
        // A second press at t+1500 ms exits. One at t+2500 ms shows the toast again and restarts
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
        } else {
            StatAgent.onExit(this)
            finish()
        }
    }

    //权限回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards results to the helper before the framework's default handling.
        com.dratetia.support.permission.PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //小红点
    @Subscribe
    fun setBadgeEvent(event: RedDotEvent) {
        // The activity count takes priority: a positive value shows "开奖", otherwise a positive
        // notify count shows that number, and otherwise the badge is cleared.
        val number = UserPrefs.getIntValue(this, UserPrefs.PREFS_ACTIVITY_NUMBER)
        val noti = UserPrefs.getIntValue(this, UserPrefs.PREFS_NOTIFY_NUMBER)
        when {
            number > 0 -> fragmentSwitcher?.setBadge(if(!ReviewUtils.isAppReviewChannel(this)) 3 else 2, "开奖")
            noti > 0 -> fragmentSwitcher?.setBadge(if(!ReviewUtils.isAppReviewChannel(this)) 3 else 2, "$noti")
            else -> fragmentSwitcher?.setBadge(if(!ReviewUtils.isAppReviewChannel(this)) 3 else 2, null)
        }
    }


    private fun setupStatusBar() {
        // 设置透明状态栏样式
        com.dratetia.support.clutils.utils.StatusBarUtils.setTranslucentStatus(this,true)
        // Alpha 00 makes the colour fully transparent.
        com.dratetia.support.clutils.utils.StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00ffffff"))
        com.dratetia.support.clutils.utils.StatusBarUtils.setLightStatusBar(this, false)
    }
    
    override fun onResume() {
        super.onResume()
        // 刷新红点
        RedDotManager.fetchRedDot()
    }
    /**
     * 新用户奖励.
     */
    @Subscribe
    fun updateNewUser(event: UserWrapper) {
        val user = event.user
        if (user != null) {
            // A string comparison with the literal on the left, so a null isNewUser simply fails
            // the check.
            if("1" == user.isNewUser){
                RewardController(this).requestDoubleReward("3104","3102",user.more,
                    RewardModel("1",user.reward,null))
            }
        }
    }

    //引导
    @Subscribe
    fun userGuide(step: GuideTarget){
        guideView.setStepInfo(step)
    }
}
