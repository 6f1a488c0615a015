/*
 * Builds the account tab: it inflates one layout and fills the avatar, nickname, phone, coin
 * balance and a badge from UserPrefs. It also wires each row to a tracked navigation target. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, so both subscribers
 * run for the fragment's whole lifetime, not per view. On UserInfoEvent they rewrite the profile
 * views, and on RedDotEvent they update the badge. onResume calls LoginManager.refreshUserInfo
 * each time the tab is shown. An AdController is created while the view is built and destroyed
 * with the fragment.
 */
package com.tormeren.duobao.ui.main.review

import android.graphics.Color
import android.os.Bundle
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
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.list.ListInfoActivity
import com.tormeren.duobao.ui.main.AdController
import com.tormeren.duobao.ui.main.BaseFragment
import com.tormeren.duobao.ui.setting.UpdateUserInfoActivity
import com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.StringUtils
import com.tormeren.duobao.widget.toolbar.ClToolbar
import com.dratetia.support.ad.view.EmptyAdView
import com.dratetia.support.courier.ClfeedbackCourierClient
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class ViewFragmentMine : BaseFragment() {
    private lateinit var titleBar: ClToolbar
    private lateinit var mainView: View
    private lateinit var personImg: SimpleDraweeView
    private lateinit var nickNameView: TextView
    private lateinit var phoneView: TextView
    private lateinit var feedbackLayout: LinearLayout
    private lateinit var coinView: TextView
    private lateinit var activityMineLayout: LinearLayout
    private lateinit var ruleLayout: LinearLayout
    private lateinit var ivRedView: ImageView
    private lateinit var coinLayout: LinearLayout
    private lateinit var withdrawLayout: LinearLayout
    private lateinit var cashLayout: LinearLayout
    private lateinit var adContainer: EmptyAdView
    /**
     * Set once in initViews and released in onDestroy; it stays null if the view was never
     * created.
     */
    private var adController: AdController? = null
    /**
     * Nullable, so the subscriber and initViews reach it through safe calls.
     */
    private var badgeView: Badge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is paired with the unregister in onDestroy; the two calls must stay in
        // these two callbacks so they balance.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated view is kept in mainView and returned again when the view is re-created. As
        // a result, initViews and initToolbar run only once per fragment instance, and so do the
        // listener setup and the ad load.
        if (!::mainView.isInitialized) {
            // attachToRoot is false because the fragment's container attaches the returned view
            // itself.
            mainView = LayoutInflater.from(context).inflate(R.layout.fragment_tab_mine_view, container, false)
            initViews()
            initToolbar()
        }
        return mainView
    }

    private fun initViews() {
        adContainer = mainView.findViewById(R.id.car_guardian_dialog_ad_container)
        ivRedView = mainView.findViewById(R.id.iv_red)
        // The badge is attached to ivRedView with no shadow. Whether it shows text or is hidden is
        // decided just below from the stored activity count.
        badgeView = QBadgeView(adContainer.context).bindTarget(ivRedView).setBadgeTextSize(6f, true).setBadgePadding(5f, true).setShowShadow(false).setBadgeBackgroundColor(Color.parseColor("#F65348"))
        //设置Badge的文字显示位置
        badgeView?.setBadgeGravity(Gravity.CENTER)
        // A stored count above zero shows the badge text. A count of zero or less hides the badge
        // without animation. For example, a count of 3 shows the text and 0 hides it.
        if (UserPrefs.getIntValue(requireActivity(), UserPrefs.PREFS_ACTIVITY_NUMBER) > 0) {
            badgeView?.setBadgeText("开奖")
        } else {
            badgeView?.hide(false)
        }
        coinLayout = mainView.findViewById(R.id.coin_layout)
        cashLayout = mainView.findViewById(R.id.cash_layout)
        titleBar = mainView.findViewById(R.id.navigationBar)
        personImg = mainView.findViewById(R.id.person_img)
        personImg.setImageURI(UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_AVATAR))
        nickNameView = mainView.findViewById(R.id.nick_name)
        phoneView = mainView.findViewById(R.id.phone_number)
        coinView = mainView.findViewById(R.id.game_resource)
        feedbackLayout = mainView.findViewById(R.id.feedback_layout)
        activityMineLayout = mainView.findViewById(R.id.activity_mine)
        ruleLayout = mainView.findViewById(R.id.rule_mine)
        withdrawLayout = mainView.findViewById(R.id.cash_mine)

        nickNameView.text = UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_NICK_NAME)
        // A null or blank phone shows a bind prompt whose click opens the phone update screen.
        // Otherwise the listener is cleared so the prompt's click does not survive, and the number
        // is shown masked.
        if (UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "绑定手机号>"
            phoneView.setOnClickListener {
                EventTracker.trackEvent(it.context, "db_page_click", "手机号绑定")
                UpdateUserPhoneActivity.start(it.context)
            }
        } else {
            phoneView.setOnClickListener(null)
            phoneView.text = StringUtils.maskPhone(UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_PHONE))
        }
        coinView.text = UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_FORTUNE_COIN)
        setupFeedbackClick()
        activityMineLayout.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "我参与的")
            ListInfoActivity.startMineActivities(it.context)
        }
        coinLayout.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "我的流量币明细")
            ListInfoActivity.startCoinDetail(it.context)
        }
        cashLayout.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "我的流量币明细")
            ListInfoActivity.startCoinDetail(it.context)
        }
        withdrawLayout.setOnClickListener {
            ViewMobileWithdrawActivity.Launcher.start(it.context)
        }
        ruleLayout.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "玩法规则")
            CommonBrowserActivity.startWithUrl(it.context, "https://links.example/rules")
        }
        // The local value is never null, so the safe call below always runs loadAd.
        val adController = AdController(requireActivity())
        this.adController = adController
        // The ad is sized to the full screen width in pixels. The callback adds the controller's
        // adView to adContainer when loading reports back.
        adController?.loadAd(requireActivity().resources.displayMetrics.widthPixels) {
            adContainer.addView(this.adController?.adView)
        }
        mainView.findViewById<View>(R.id.layout_about).setOnClickListener {
            CommonBrowserActivity.startWithUrl(it.context, "https://links.example/about")
        }
        mainView.findViewById<View>(R.id.layout_mine).setOnClickListener {
            UpdateUserInfoActivity.open(it.context)
        }
    }

    private fun initToolbar() {
        // The toolbar is attached to the host activity before the menu view is added to its right
        // side.
        ClToolbar.attach(activity, titleBar)
        titleBar.addViewWithGravity(MineMenuView(requireActivity(), this), Gravity.RIGHT)
    }

    private fun setupFeedbackClick() {
        feedbackLayout.setOnClickListener {
            EventTracker.trackEvent(it.context, "db_page_click", "问题反馈")
            // The feedback service is looked up on every click. If the lookup returns null, the
            // click only records the tracking event.
            val feedbackClient: ClfeedbackCourierClient? = com.dratetia.support.courier.Courier.getInstance().getService(ClfeedbackCourierClient::class.java)
            feedbackClient?.enterFillFeedbackActivity(it.context, null, null, null)
        }
    }

    /**
     * Rereads every profile preference rather than using data from the event, so the views show
     * whatever UserPrefs holds at delivery time.
     */
    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        personImg.setImageURI(UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_AVATAR))
        nickNameView.text = UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_NICK_NAME)
        // Same phone branch as in initViews; keep the two in step when changing how the phone is
        // displayed.
        if (UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_PHONE).isNullOrBlank()) {
            phoneView.text = "绑定手机号>"
            phoneView.setOnClickListener {
                EventTracker.trackEvent(it.context, "db_page_click", "手机号绑定")
                UpdateUserPhoneActivity.start(it.context)
            }
        } else {
            phoneView.setOnClickListener(null)
            phoneView.text = StringUtils.maskPhone(UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_PHONE))
        }
        coinView.text = UserPrefs.getStringValue(requireActivity(), UserPrefs.PREFS_FORTUNE_COIN)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad controller before the EventBus unregister; safe calls cover the case
        // where no view was ever built.
        adController?.destroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onResume() {
        super.onResume()
        // Refreshes user info on every resume, not only on first creation, so returning from the
        // profile or phone screens triggers a refresh.
        LoginManager.refreshUserInfo(requireActivity())
    }

    @Subscribe
    fun setBadgeEvent(event: RedDotEvent) {
        // Mirrors the badge rule in initViews: a count above zero shows the text, anything else
        // hides it without animation.
        if (UserPrefs.getIntValue(requireActivity(), UserPrefs.PREFS_ACTIVITY_NUMBER) > 0) {
            badgeView?.setBadgeText("开奖")
        } else {
            badgeView?.hide(false)
        }
    }
}
