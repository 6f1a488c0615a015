/*
 * Lets a signed-in user request account deletion once the protocol checkbox is ticked. A tap on
 * the action button calls cancelAccount; a body code of 0 starts requestDeleteAccount, which shows
 * a non-cancelable progress dialog and calls logout. A logout code of 1 clears local user data,
 * sends a push unbind, notifies other components, closes this page and opens login. The protocol
 * text is read from the layout as HTML, and its links are restyled so that taps open the in-app
 * browser page through Courier.
 */
package com.tormeren.duobao.ui.setting

import android.app.AlertDialog
import android.app.ProgressDialog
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
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.api.PassportApi
import com.tormeren.duobao.api.PushApi
import com.tormeren.duobao.event.LoginStateEvent
import com.tormeren.duobao.event.LogoutEvent
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.login.LoginActivity
import com.tormeren.duobao.utils.PushHelper
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteAccountActivity : BaseActivity() {

    /**
     * Created only in requestDeleteAccount and dismissed on every logout outcome, so it stays null
     * until the first deletion attempt.
     */
    private var progressDialog: ProgressDialog? = null

    private lateinit var checkBoxView: CheckBox
    private lateinit var tipTextView: TextView
    private lateinit var buttonTextView: TextView

    override fun getLayoutId() = R.layout.activity_delete_account

    override fun initViews() {
        toolbar.title = "申请注销账号"
        checkBoxView = findViewById(R.id.delete_account_protocol_check)
        tipTextView = findViewById(R.id.delete_account_protocol)
        buttonTextView = findViewById(R.id.delete_account_action)

        // The text set in the layout is treated as HTML source, and setTipText replaces it with
        // the parsed, link-styled version.
        val tip = tipTextView.text.toString()
        setTipText(tip, tipTextView)

        buttonTextView.setOnClickListener {
            if (!checkBoxView.isChecked) {
                Tips.show(it.context, "请先勾选协议")
                return@setOnClickListener
            }
            // Success here means body code 0. A null body or any other code shows the server's msg
            // instead, and a transport error shows a fixed network message.
            CLData.create(DuobaoApi::class.java).cancelAccount()
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        Tips.show(it.context, "网络异常，请稍后再试！")
                    }

                    override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                        if (response.body()?.code == 0) {
                            requestDeleteAccount()
                        } else {
                            Tips.show(it.context, response.body()?.msg)
                        }
                    }
                })
        }
    }

    private fun requestDeleteAccount() {
        // A new dialog is built on each call, and setCancelable(false) keeps back presses from
        // hiding it while logout is in flight.
        progressDialog = ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT)
        progressDialog?.setMessage("正在退出...")
        progressDialog?.setCancelable(false)
        progressDialog?.show()

        CLData.create(PassportApi::class.java).logout()
            .enqueue(object : Callback<SimpleResponse> {
                override fun onResponse(call: Call<SimpleResponse>,
                                        response: Response<SimpleResponse>) {
                    // A non-2xx status is routed to onFailure with a null throwable, so it shows
                    // the same network error. The onFailure parameter is declared nullable to
                    // allow this.
                    if (response.isSuccessful) {
                        val simpleResponse = response.body()
                        // Logout counts as success only at code 1, unlike cancelAccount's 0. A
                        // null body falls to the else branch and shows a null msg.
                        if (simpleResponse != null && simpleResponse.code == 1) {
                            // Stored user info and, through AndroidUtils, further app data are
                            // cleared before the push unbind request is sent.
                            UserPrefs.clear(this@DeleteAccountActivity)
                            AndroidUtils.clearAll(this@DeleteAccountActivity)
                            val registrationId = PushHelper.getRegistrationId(this@DeleteAccountActivity)
                            // The unbind result is never handled; Retrofit refuses a null
                            // callback, so an empty one is passed.
                            CLData.create(PushApi::class.java).unbindDevice(registrationId)
                                .enqueue(object : Callback<String> {
                                    override fun onResponse(call: Call<String>, response: Response<String>) {}
                                    override fun onFailure(call: Call<String>, t: Throwable) {}
                                })
                            // Dismissed before finish() so that the dialog is not left attached to
                            // a finishing activity.
                            progressDialog?.dismiss()

                            // Other components are told about the logout twice: by this EventBus
                            // event and by a local broadcast with the action
                            // receiver_loginout_success.
                            EventBus.getDefault().post(LoginStateEvent(3))

                            val localIntent = Intent("receiver_loginout_success")
                            LocalBroadcastManager.getInstance(this@DeleteAccountActivity)
                                .sendBroadcast(localIntent)

                            // The page finishes first, then LogoutEvent is posted and the login
                            // screen is started from this activity's context.
                            finish()
                            EventBus.getDefault().post(LogoutEvent())
                            LoginActivity.start(this@DeleteAccountActivity)
                            return
                        } else {
                            progressDialog?.dismiss()
                            Tips.show(this@DeleteAccountActivity, simpleResponse?.msg)
                        }
                    } else {
                        onFailure(call, null)
                    }
                }

                override fun onFailure(call: Call<SimpleResponse>, t: Throwable?) {
                    progressDialog?.dismiss()
                    Tips.show(this@DeleteAccountActivity, "网络错误，请重试")
                }
            })

    }

    /**
     * The text is parsed in legacy HTML mode. The cast assumes fromHtml returns a mutable
     * Spannable, and LinkMovementMethod makes the link spans respond to taps.
     */
    private fun setTipText(tip: String, tv: TextView) {
        val spanned = HtmlCompat.fromHtml(tip, HtmlCompat.FROM_HTML_MODE_LEGACY)
        formatContent(spanned as Spannable)
        tv.text = spanned
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun formatContent(spannable: Spannable) {
        // Each URLSpan is swapped for a subclass with the same start, end and flags. For example,
        // a link over characters 5 to 12 gets a new span at 5 to 12, and the old span is removed
        // afterwards.
        val urls: Array<URLSpan> = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        for (span in urls) {
            spannable.setSpan(object : URLSpan(span.url) {
                // Draws the link in a fixed blue with no underline, after the default link styling
                // has been applied.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#4f91f3")
                    ds.isUnderlineText = false
                }

                // Replaces the default URLSpan action with a Courier request for the main module's
                // browser page. It passes extra_type 1 and the span's url as news_url.
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putInt("extra_type", 1)
                    bundle.putString("news_url", this.url)
                    val request = CourierRequest.Builder()
                        .module("main")
                        .page("browser")
                        .extras(bundle)
                        .build()
                    Courier.getInstance().startActivity(widget.context, request)
                }
            }, spannable.getSpanStart(span), spannable.getSpanEnd(span),
                spannable.getSpanFlags(span))
            spannable.removeSpan(span)
        }
    }

    companion object {

        /**
         * Launches this page with no extras or flags; the settings page calls it with the tapped
         * view's context.
         */
        fun start(context: Context) {
            val intent = Intent(context, DeleteAccountActivity::class.java)
            context.startActivity(intent)
        }

    }
}
