/*
 * Builds the "mine" tab, which shows the user's avatar, nickname, phone binding, coin and cash
 * balances, a red "开奖" badge and a banner ad, and routes taps to other screens. Every displayed
 * value is read from UserPrefManager: initViews fills the screen once when the view is first
 * created, and the EventBus subscribers fill it again when a RedDotEvent or UserInfoEvent arrives.
 * The fragment registers with EventBus in onCreate and unregisters in onDestroy, so events can
 * arrive at any point between those two calls. The click listeners are stateless singletons that
 * take their context from the tapped view and log a tracking event before starting another screen.
 */
package com.tormeren.duobao.ui.main.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.event.RedDotEvent
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.model.user.UserPrefs as UserPrefManager
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.list.ListInfoActivity
import com.tormeren.duobao.ui.main.AdController
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.main.widget.MineMenuView
import com.tormeren.duobao.ui.mine.WithdrawActivity
import com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.StringUtils
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.courier.ClfeedbackCourierClient
import com.dratetia.support.courier.Courier
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * 我的页面
 */
class FragmentMine : BaseFragment() {
    private lateinit var titleBar: ClToolbar
    /**
     * Inflated only once per fragment instance and returned again on later onCreateView calls, so
     * every view field below stays bound to this same hierarchy.
     */
    private lateinit var mainView: View
    private lateinit var personImg: SimpleDraweeView // 人物照片
    private lateinit var nickNameView: TextView // 昵称
    private lateinit var phoneView: TextView // 绑定手机号
    private lateinit var cashView: TextView // 现金
    private lateinit var coinView: TextView // 元宝
    private lateinit var tvCoinCashView: TextView // 元宝可兑换现金
    /**
     * Holds the approximate cash value of the coins, shown after "≈"; its neighbour above holds
     * the "总计" total.
     */
    private lateinit var tvCoinCashTip: TextView // 元宝可兑换现金

    private lateinit var coinLayout: LinearLayout
    private lateinit var activityMineLayout: LinearLayout
    private lateinit var feedbackLayout: LinearLayout
    private lateinit var ruleLayout: LinearLayout
    private lateinit var withdrawLayout: LinearLayout
    private lateinit var adContainer: EmptyAdView // 广告栏
    private lateinit var cashLayout: LinearLayout
    private lateinit var ivRedView: ImageView
    /**
     * Set in initViews; the RedDotEvent handler uses it to show or hide the badge.
     */
    private var badgeView: Badge? = null

    /**
     * Created in initViews and released in onDestroy.
     */
    private var bannerAd: AdController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes setBadgeEvent and updateUser for the whole fragment lifetime, not just while
        // the view is attached; onDestroy removes the subscription.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning a view that already exists skips inflating again, and skips re-running the
        // listener and ad setup. The view is inflated with attachToRoot false, so the fragment
        // machinery attaches it.
        if (!::mainView.isInitialized) {
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_tab_mine, container, false)
            initViews()
            setupToolbar()
        }
        return mainView
    }

    private fun initViews() {
        adContainer = mainView.findViewById(R.id.car_guardian_dialog_ad_container)
        ivRedView = mainView.findViewById(R.id.iv_red)

        //show number red dot
        val qBadgeView = QBadgeView(adContainer.context)
        // The badge is drawn over ivRedView. It takes its context from adContainer, which is why
        // that view is looked up first.
        badgeView = qBadgeView.bindTarget(ivRedView)
            .setBadgeTextSize(6f, true)
            .setBadgePadding(5f, true)
            .setShowShadow(false)
            .setBadgeBackgroundColor(Color.parseColor("#F65348"))
        badgeView?.setBadgeGravity(Gravity.CENTER)
        // A stored activity number above 0 (for example 3) shows "开奖". A value of 0 or less hides
        // the badge without animation. setBadgeEvent repeats the same check.
        if (UserPrefManager.getIntValue(requireActivity(), UserPrefManager.PREFS_ACTIVITY_NUMBER) > 0) {
            badgeView?.setBadgeText("开奖")
        } else {
            badgeView?.hide(false)
        }

        coinLayout = mainView.findViewById(R.id.coin_layout)
        cashLayout = mainView.findViewById(R.id.cash_layout)
        titleBar = mainView.findViewById(R.id.navigationBar)
        personImg = mainView.findViewById(R.id.person_img)
        nickNameView = mainView.findViewById(R.id.nick_name)
        phoneView = mainView.findViewById(R.id.phone_number)
        coinView = mainView.findViewById(R.id.game_resource)
        cashView = mainView.findViewById(R.id.game_money)
        tvCoinCashView = mainView.findViewById(R.id.tv_coins_cash)
        tvCoinCashTip = mainView.findViewById(R.id.tv_coin_cash_tip)
        feedbackLayout = mainView.findViewById(R.id.feedback_layout)
        activityMineLayout = mainView.findViewById(R.id.activity_mine)
        ruleLayout = mainView.findViewById(R.id.rule_mine)
        withdrawLayout = mainView.findViewById(R.id.cash_mine)

        personImg.setImageURI(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_AVATAR))
        nickNameView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_NICK_NAME)
        // A null or blank phone turns the line into a tappable "绑定手机号>" prompt. Otherwise the
        // click listener is removed and the masked number is shown, so a bound phone cannot be
        // tapped.
        if (UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "绑定手机号>"
            phoneView.setOnClickListener(PhoneBindClickListener)
        } else {
            phoneView.setOnClickListener(null)
            phoneView.text = StringUtils.maskPhone(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_PHONE))
        }
        // The stored amounts are parsed as floats. An amount of "0" hides a line and "0.5" shows
        // it. If a string does not parse, the exception is swallowed and the remaining visibility
        // assignments are skipped, so those views keep their layout visibility.
        try {
            tvCoinCashView.visibility =
                if (UserPrefManager.getCountCashWithCoin(requireActivity()).toFloat() >= 0.01) View.VISIBLE else View.GONE
            tvCoinCashTip.visibility =
                if (UserPrefManager.getCountCoinToCash(requireActivity()).toFloat() >= 0.01) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }

        // The text is set even when the view is hidden, so it is already correct if a later update
        // makes it visible.
        tvCoinCashView.text =
            "总计" + UserPrefManager.getCountCashWithCoin(requireActivity()) + "元"
        tvCoinCashTip.text =
            "≈" + UserPrefManager.getCountCoinToCash(requireActivity()) + "元"
        coinView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_FORTUNE_COIN)
        cashView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_WALLET)
        setupFeedbackClick()
        activityMineLayout.setOnClickListener(ParticipatedClickListener)
        coinLayout.setOnClickListener(CoinDetailClickListener)
        cashLayout.setOnClickListener(CashLayoutClickListener)
        withdrawLayout.setOnClickListener(WithdrawLayoutClickListener)
        ruleLayout.setOnClickListener(RuleClickListener)
        bannerAd = AdController(requireActivity())
        // Requests a banner as wide as the screen in pixels. The view is added to the container
        // only inside the completion callback.
        bannerAd?.loadAd(this.requireActivity().resources.displayMetrics.widthPixels) {
            adContainer.addView(bannerAd?.adView)
        }
    }

    private fun setupToolbar() {
        // The toolbar is attached to the host activity, and the menu view is then placed at its
        // right edge. The menu view is given this fragment as well as the activity.
        ClToolbar.attach(activity, titleBar)
        val mineMenuView = MineMenuView(requireActivity(), this)
        titleBar.addViewWithGravity(mineMenuView, Gravity.RIGHT)
    }

    private fun setupFeedbackClick() {
        feedbackLayout.setOnClickListener(FeedbackClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad before unregistering from EventBus.
        bannerAd?.destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Each time the tab becomes visible, a user-info refresh is requested. This method does
        // not redraw anything itself; updateUser is the method that redraws from the stored
        // values.
        LoginManager.refreshUserInfo(requireActivity())
    }

    @Subscribe
    fun setBadgeEvent(event: RedDotEvent) {
        if (UserPrefManager.getIntValue(requireActivity(), UserPrefManager.PREFS_ACTIVITY_NUMBER) > 0) {
            badgeView?.setBadgeText("开奖")
        } else {
            badgeView?.hide(false)
        }
    }

    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        personImg.setImageURI(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_AVATAR))
        nickNameView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_NICK_NAME)
        if (UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "绑定手机号>"
            // Same phone branch as initViews, but with PhoneBindUpdateClickListener, which
            // performs the same tracking and navigation.
            phoneView.setOnClickListener(PhoneBindUpdateClickListener)
        } else {
            phoneView.setOnClickListener(null)
            phoneView.text = StringUtils.maskPhone(UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_PHONE))
        }
        coinView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_FORTUNE_COIN)
        cashView.text = UserPrefManager.getStringValue(requireActivity(), UserPrefManager.PREFS_WALLET)
        try {
            tvCoinCashView.visibility =
                if (UserPrefManager.getCountCashWithCoin(requireActivity()).toFloat() >= 0.01) View.VISIBLE else View.GONE
            tvCoinCashTip.visibility =
                if (UserPrefManager.getCountCoinToCash(requireActivity()).toFloat() >= 0.01) View.VISIBLE else View.GONE
        } catch (e: Exception) {
        }

        // Unlike initViews, the total is parsed as HTML, so the amount is shown in the same red as
        // the badge. The amount is concatenated into the markup as it is.
        tvCoinCashView.text = Html.fromHtml(
            "总计<font color='#F65348'>"
                    + UserPrefManager.getCountCashWithCoin(requireActivity())
                    + "</font>元"
        )
        tvCoinCashTip.text =
            "≈" + UserPrefManager.getCountCoinToCash(requireActivity()) + "元"
    }

    /**
     * Each listener is a singleton object and reads everything it needs from the view passed to
     * onClick, so it keeps no reference to a fragment instance.
     */
    object ParticipatedClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "我参与的")
            ListInfoActivity.startMineActivities(v.context)
        }
    }

    object CoinDetailClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "我的流量币明细")
            ListInfoActivity.startCoinDetail(v.context)
        }
    }

    object FeedbackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "问题反馈")
            // The feedback screen is reached through a service lookup. If no service is returned,
            // the safe call makes the tap do nothing apart from the tracking event.
            val courier =
                Courier.getInstance().getService(ClfeedbackCourierClient::class.java)
            courier?.enterFillFeedbackActivity(v.context, null, null, null)
        }
    }

    object RuleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "玩法规则")
            CommonBrowserActivity.startWithUrl(v.context, "https://app.example/rules")
        }
    }

    /**
     * Tapping the cash balance opens the same withdraw screen with the same tracking label as
     * WithdrawLayoutClickListener.
     */
    object CashLayoutClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "提现")
            WithdrawActivity.start(v.context)
        }
    }

    object WithdrawLayoutClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "提现")
            WithdrawActivity.start(v.context)
        }
    }

    object PhoneBindUpdateClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "手机号绑定")
            UpdateUserPhoneActivity.start(v.context)
        }
    }

    object PhoneBindClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventTracker.trackEvent(v.context, "db_page_click", "手机号绑定")
            UpdateUserPhoneActivity.start(v.context)
        }
    }
}
