/*
 * Shows the login screen: it makes the status bar translucent, records a page-view event and
 * renders an agreement line whose links are restyled and opened in an in-app browser through
 * Courier. Tapping the login frame records a click and starts LoginManager.login only when the
 * agreement checkbox is ticked; otherwise a tip asks the user to accept first. The login callback
 * closes this screen, records success and opens either ViewMainActivity for the review channel or
 * MainActivity.
 */
package com.tormeren.duobao.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.tormeren.duobao.R
import com.tormeren.duobao.app.AppStatusPrefs
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.event.LoginStateEvent
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.main.MainActivity
import com.tormeren.duobao.ui.main.review.ViewMainActivity
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.utils.ReviewUtils
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.clutils.utils.StatusBarUtils
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest
import org.greenrobot.eventbus.EventBus

/**
 * 登录
 */
class LoginActivity : BaseActivity() {

    private lateinit var flLogin: FrameLayout
    private lateinit var checkBoxView: CheckBox

    private lateinit var tvCount: TextView
    private lateinit var tvContent: TextView

    override fun initViews() {
        initStatusBar()

        EventTracker.trackEvent(
            this,
            "db_page_login", "登录页面展示"
        )
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        // The lateinit fields are all assigned before the click listener is attached, so a click
        // can never read an unassigned checkBoxView.
        flLogin = findViewById(R.id.fl_login)
        checkBoxView = findViewById(R.id.checkbox_view)
        tvContent = findViewById(R.id.tv_content)
        tvCount = findViewById(R.id.tv_count)
        tvCount.text = AppStatusPrefs.resolveContext(this)
        flLogin.setOnClickListener(LoginButtonListener(this))

        var htmlSafeText1 = "登录即已同意<a href=https://links.example/url/ka8FzJk6>《服务协议》</a>和<a href=https://links.example/url/Hh9FzJk5>《隐私条款》</a>"
        setHtmlText(htmlSafeText1, tvContent)
    }

    private fun setHtmlText(htmlSafeText: String, tvContent: TextView) {
        // The cast to Spannable lets replaceUrlSpans add and remove spans in place; it throws
        // ClassCastException if the returned Spanned is not mutable.
        val spannable = HtmlCompat.fromHtml(htmlSafeText, HtmlCompat.FROM_HTML_MODE_LEGACY) as Spannable
        replaceUrlSpans(spannable)
        tvContent.text = spannable
        // Without LinkMovementMethod the links are drawn but touches never reach the spans'
        // onClick.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Each URLSpan is swapped for a subclass with the same url, start, end and flags, so the
     * covered text is unchanged and only styling and click handling differ.
     */
    private fun replaceUrlSpans(spannable: Spannable) {
        // getSpans returns an array snapshot, so spans added inside the loop are not visited
        // again.
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

        for (span in urlSpans) {
            val url = span.url

            spannable.setSpan(
                object : URLSpan(url) {
                    override fun updateDrawState(ds: TextPaint) {
                        // The super call applies the default link styling first; the two lines
                        // after it then override the colour and drop the underline.
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#fecb5d")
                        ds.isUnderlineText = false
                    }


                    // Replaces the default URLSpan click with Courier's "browser" page in module
                    // "main", passing the url as news_url.
                    override fun onClick(widget: View) {
                        val bundle = Bundle()
                        bundle.putInt("extra_type", 1)
                        bundle.putString("news_url", url)
                        val action = CourierRequest.Builder()
                            .module("main")
                            .page("browser")
                            .extras(bundle)
                            .build()

                        Courier.getInstance().startActivity(widget.context, action)
                    }
                },
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                spannable.getSpanFlags(span)
            )

            spannable.removeSpan(span)
        }
    }

    private fun initStatusBar() {
        StatusBarUtils.setStatusBarTranslucent(this, true)
        // Alpha 00 makes the bar fully transparent, so the layout shows through; light icons
        // follow from dark text being off.
        StatusBarUtils.setStatusBarColor(this, Color.parseColor("#00ffffff"))
        StatusBarUtils.setStatusBarDarkText(this, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    // Closed (back, close button) without signing in: callers waiting through LoginHelper2 hear the failure.
    override fun finish() {
        if (!UserPrefs.isLogin(this)) EventBus.getDefault().post(LoginStateEvent(2))
        super.finish()
    }

    private class LoginButtonListener internal constructor(activity: LoginActivity) :
        View.OnClickListener {
        /**
         * The nested class keeps the activity so it can read the private checkBoxView of the outer
         * class.
         */
        private val activity: LoginActivity = activity

        override fun onClick(v: View) {
            EventTracker.trackEvent(
                this.activity,
                "db_page_login",
                "登录页面点击微信"
            )
            if (activity.checkBoxView.isChecked) {
                var activityCopy = activity
                LoginManager.login(this.activity) {
                    // This calls the finish override, which posts LoginStateEvent only if
                    // UserPrefs still reports no login at that moment.
                    activityCopy.finish()
                    EventTracker.trackEvent(activityCopy, "db_page_login", "登录成功")
                    //判断是否为审核渠道
                    if (ReviewUtils.isAppReviewChannel(activityCopy)) {
                        ViewMainActivity.start(activityCopy)
                    } else {
                        MainActivity.start(activityCopy)
                    }
                }
            } else {
                // No login attempt is made while the box is unchecked.
                Tips.show(activity, "请先同意协议后登录")
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
