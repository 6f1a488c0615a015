/*
 * Lets the user bind a phone number in three network steps: a verification challenge, then an SMS
 * code sent to the number, then the bind itself. Tapping the send view fetches a ticket and url,
 * and showVerifyDialog shows them in a VerifyCodeDialog. The code and token the dialog returns go
 * with the ticket to requestVerifyCode, which starts the resend countdown on success. Submit sends
 * the phone and SMS code to bindPhone and closes the screen on success. Each callback first
 * returns early if the activity is finishing, so no view is touched after the user leaves.
 */
package com.tormeren.duobao.ui.setting

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.courier.session.SessionHelper
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.VerifyModel
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.utils.LoginManager
import com.tormeren.duobao.widget.dialog.VerifyCodeDialog
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateUserPhoneActivity : BaseActivity() {

    companion object {
        /**
         * Needs no extras; the screen reads all of its input from its own views.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, UpdateUserPhoneActivity::class.java))
        }
    }

    private lateinit var phoneEdit: EditText
    private lateinit var verifyEdit: EditText
    private lateinit var sendCodeView: TextView
    private lateinit var submitView: TextView
    private lateinit var clearView: ImageView

    private var verifyDialog: VerifyCodeDialog? = null
    /**
     * Seconds left before the send view is enabled again; updateCountdown resets it to 60 when it
     * reaches zero, so each new send starts a fresh 60-second wait.
     */
    private var countdown = 60

    override fun getLayoutId(): Int = R.layout.activity_update_phone

    override fun initViews() {
        toolbar.title = "手机号绑定"
        submitView = findViewById(R.id.submit)
        phoneEdit = findViewById(R.id.et_phone)
        verifyEdit = findViewById(R.id.et_verify)
        sendCodeView = findViewById(R.id.tv_getMsg)
        clearView = findViewById(R.id.iv_clear)

        // Submit starts disabled and faded; the phone field's TextWatcher below is the only place
        // that enables it.
        sendCodeView.isEnabled = true
        submitView.isEnabled = false
        submitView.alpha = 0.3f

        sendCodeView.setOnClickListener {
            val phone = phoneEdit.text
            // Only emptiness is checked here, so any non-blank text, whatever its format, goes on
            // to the challenge request.
            if (phone.isNullOrBlank()) {
                Tips.show(this@UpdateUserPhoneActivity, "请填写正确的手机号码！")
                return@setOnClickListener
            }
            // Fetch the ticket and url for the verification dialog first
            CLData.create(DuobaoApi::class.java)
                .getVerifyCode()
                .enqueue(object : Callback<ApiResponse<VerifyModel>> {
                    override fun onFailure(
                        call: Call<ApiResponse<VerifyModel>>,
                        t: Throwable
                    ) {
                        // Callbacks can arrive after the user has left the screen; returning here
                        // keeps Tips from being shown against a finishing activity.
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        Tips.show(this@UpdateUserPhoneActivity, "网络异常，请稍后再试！")
                    }

                    override fun onResponse(
                        call: Call<ApiResponse<VerifyModel>>,
                        response: Response<ApiResponse<VerifyModel>>
                    ) {
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        val r = response.body()
                        // A missing body or a non-zero code both end here, showing the server's
                        // msg, which is null when there is no body.
                        if (r == null || r.code != 0) {
                            Tips.show(
                                this@UpdateUserPhoneActivity,
                                r?.msg
                            )
                            return
                        }
                        val data = r.data
                        val ticket = data?.api_ticket
                        val url = data?.url
                        // Ticket and url pass through unchecked and may be null; the ticket is
                        // kept by the dialog listener's closure until requestVerifyCode sends it.
                        showVerifyDialog(ticket, url)
                    }
                })
        }

        submitView.setOnClickListener {
            // The button is enabled as soon as the phone field has text, so the SMS code field can
            // still be blank; this check covers that case.
            if (phoneEdit.text.isNullOrBlank() || verifyEdit.text.isNullOrBlank()) {
                Tips.show(this@UpdateUserPhoneActivity, "请填写验证码后提交")
                return@setOnClickListener
            }
            CLData.create(DuobaoApi::class.java)
                .bindPhone(phoneEdit.text.toString(), verifyEdit.text.toString())
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(
                        call: Call<SimpleResponse>,
                        t: Throwable
                    ) {
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        Tips.show(this@UpdateUserPhoneActivity, "网络异常，请稍后再试！")
                    }

                    override fun onResponse(
                        call: Call<SimpleResponse>,
                        response: Response<SimpleResponse>
                    ) {
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        val r = response.body()
                        // On success the bound phone is handed on (a waiting page hears of it), the
                        // user info is refreshed and the screen closes. Otherwise
                        // the message is shown and the user can retry.
                        if (r != null && r.code == 0) {
                            Tips.show(this@UpdateUserPhoneActivity, "绑定成功！")
                            // The phone is read from the field again when the response arrives,
                            // after the request has already gone out.
                            SessionHelper.bindPhone(emptyMap(), phoneEdit.text.toString())
                            LoginManager.refreshUserInfo(this@UpdateUserPhoneActivity)
                            // finish follows the refresh call, so the refresh is started with this
                            // activity as its context just before the screen closes.
                            finish()
                        } else {
                            Tips.show(this@UpdateUserPhoneActivity, r?.msg)
                        }
                    }
                })
        }

        clearView.setOnClickListener { phoneEdit.text.clear() }

        phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Only the phone field drives the clear icon and the submit state. An empty or
                // blank field hides the icon and fades submit to 0.3 alpha, and any other text
                // shows the icon and restores full alpha.
                if (editable.isNullOrBlank()) {
                    clearView.visibility = View.GONE
                    submitView.isEnabled = false
                    submitView.alpha = 0.3f
                } else {
                    clearView.visibility = View.VISIBLE
                    submitView.isEnabled = true
                    submitView.alpha = 1f
                }
            }
        })
    }

    /**
     * Each call builds a new dialog and replaces verifyDialog, so the listener's closeDialog acts
     * on the most recently shown one.
     */
    private fun showVerifyDialog(ticket: String?, url: String?) {
        verifyDialog = VerifyCodeDialog(
            this,
            "",
            url,
            object : VerifyCodeDialog.VerifyListener {
                override fun onApply(code: String?, token: String?) {
                    // An empty code keeps the dialog open with a toast, so the user can try again
                    // without a new challenge.
                    if (code.isNullOrEmpty()) {
                        Toast.makeText(
                            this@UpdateUserPhoneActivity,
                            "请输入验证码后确认",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The request is only enqueued here, so the dialog closes at once and its
                        // outcome is reported later through Tips.
                        requestVerifyCode(ticket, code, token)
                        verifyDialog?.closeDialog()
                    }
                }

                override fun onSkip() {
                }

            })
        verifyDialog?.show()
    }

    private fun requestVerifyCode(ticket: String?, code: String?, token: String?) {
        CLData.create(DuobaoApi::class.java)
                .sendCaptcha(phoneEdit.text.toString(), code, token, ticket)
                .enqueue(object : Callback<SimpleResponse> {
                    override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        Tips.show(this@UpdateUserPhoneActivity, "网络异常，请稍后再试！")
                    }

                    override fun onResponse(
                            call: Call<SimpleResponse>,
                            response: Response<SimpleResponse>
                    ) {
                        if (AppStateUtils.isActivityFinishing(this@UpdateUserPhoneActivity)) {
                            return
                        }
                        val r = response.body()
                        if (r != null && r.code == 0) {
                            Tips.show(this@UpdateUserPhoneActivity, "已发送成功")
                            // The send view is disabled before the countdown starts, so a second
                            // send cannot begin while the wait is running.
                            sendCodeView.isEnabled = false
                            updateCountdown()
                        } else {
                            Tips.show(this@UpdateUserPhoneActivity, r?.msg)
                        }
                    }
                })
    }

    // Counts the resend button down once per second until it can be used again
    private fun updateCountdown() {
        // Worked example: from 60 the view shows "60s", then after each second of delay 59s, 58s
        // and so on. When countdown reaches 0 this branch restores the label and enables the view,
        // about 60 seconds after the first tick.
        if (countdown <= 0) {
            sendCodeView.text = "获取验证码"
            sendCodeView.isEnabled = true
            countdown = 60
            return
        }
        sendCodeView.text = "${countdown}s"
        // Each tick posts the next one through the shared handler, so only one delayed callback is
        // pending at a time, which onDestroy can cancel.
        handler.postDelayed({
            countdown--
            updateCountdown()
        }, 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler, which stops a
        // running countdown from updating sendCodeView after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
