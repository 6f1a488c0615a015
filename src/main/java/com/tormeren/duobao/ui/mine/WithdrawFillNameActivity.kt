/*
 * Collects the user's name to complete a withdrawal and sends it to the server. A caller opens the
 * screen through one of the two companion start methods with a WithdrawModel or a CoinDrawModel;
 * initViews reads that model back, and the submit click picks the API call by the model's runtime
 * type. The submit view is made unclickable while a request is pending, and each callback makes it
 * clickable again unless the activity has been destroyed. On code 0 a dialog that cannot be
 * cancelled shows the server's title and content, closes the screen on confirm, and user info is
 * refreshed; other codes show the server message.
 */
package com.tormeren.duobao.ui.mine

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.app.EventTracker
import com.tormeren.duobao.model.ApiResponse
import com.tormeren.duobao.model.TitledContent
import com.tormeren.duobao.model.mine.CoinDrawModel
import com.tormeren.duobao.model.mine.WithdrawModel
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity
import com.tormeren.duobao.utils.LoginManager
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawFillNameActivity : BaseActivity() {

    private lateinit var submitView: TextView
    private lateinit var etView: EditText

    // Either a WithdrawModel or a CoinDrawModel, passed in under "key_model"
    private var model: Any? = null

    override fun getLayoutId(): Int = R.layout.activity_withdraw_name

    override fun initViews() {
        toolbar.title = "身份确认"
        submitView = findViewById(R.id.withdraw)
        etView = findViewById(R.id.et_view)

        // Reads back what either start overload stored under the same key. If the screen is opened
        // without it, model stays null and a submit with a filled-in name does nothing.
        model = intent.getParcelableExtra("key_model")
        bindSubmitClick()
    }

    private fun bindSubmitClick() {
        submitView.setOnClickListener {
            // isBlank rejects both empty and whitespace-only input, so "  " shows the tip and
            // sends nothing. A name that passes is sent as typed, without trimming.
            if (etView.text.toString().isBlank()) {
                Tips.show(this, "请输入您的姓名")
                return@setOnClickListener
            }
            // Returns before the view is disabled, so the button stays usable when there is no
            // model.
            if (model == null) return@setOnClickListener
            // Disabling before the call keeps repeated taps from sending a second request while
            // the first is pending.
            submitView.isClickable = false
            // The local copy of the mutable property lets the is checks below smart-cast model to
            // each type.
            val model = model
            if (model is WithdrawModel) {
                CLData.get(DuobaoApi::class.java)
                    .withdraw(
                        model.type,
                        model.withdrawNumber,
                        etView.text.toString(),
                        model.descExtra,
                    )
                    .enqueue(object : Callback<ApiResponse<TitledContent>> {
                        override fun onFailure(call: Call<ApiResponse<TitledContent>>, t: Throwable) {
                            // Retrofit on Android runs these callbacks on the main thread. This
                            // check keeps a late reply from touching views or showing tips on an
                            // activity that is already destroyed.
                            if (AppStateUtils.isActivityDestroyed(this@WithdrawFillNameActivity)) return
                            submitView.isClickable = true
                            Tips.show(this@WithdrawFillNameActivity, "网络请求失败，请重试")
                        }

                        override fun onResponse(call: Call<ApiResponse<TitledContent>>, response: Response<ApiResponse<TitledContent>>) {
                            if (AppStateUtils.isActivityDestroyed(this@WithdrawFillNameActivity)) return
                            submitView.isClickable = true
                            // If the body is null, neither code comparison matches, so the
                            // response falls through to the final else branch.
                            if (response.body()?.code == 0) {
                                EventTracker.trackEvent(
                                    this@WithdrawFillNameActivity,
                                    "db_cash_click",
                                    "提现成功"
                                )
                                // Because the dialog cannot be cancelled, the confirm button is
                                // the only way to close it, and that button also finishes the
                                // screen.
                                AlertDialog.Builder(this@WithdrawFillNameActivity)
                                    .apply {
                                        setCancelable(false)
                                        setTitle(response.body()?.data?.title)
                                        setMessage(response.body()?.data?.content)
                                        setPositiveButton("确认", object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                finish()
                                            }

                                        })
                                    }
                                    .create()
                                    .show()
                                // Runs as soon as the dialog is shown, without waiting for the
                                // user to confirm it.
                                LoginManager.refreshUserInfo(this@WithdrawFillNameActivity)
                            } else if (response.body()?.code == 10035) {
                                // The user has to update the phone number first
                                UpdateUserPhoneActivity.start(this@WithdrawFillNameActivity)
                                // The phone update screen opens on top, and this screen stays in
                                // the back stack with the button enabled again, so the user can
                                // come back and resubmit.
                                Tips.show(this@WithdrawFillNameActivity, response.body()?.msg)
                            } else {
                                // Covers every other code and a null body, so the message shown
                                // can be null.
                                Tips.show(this@WithdrawFillNameActivity, response.body()?.msg)
                            }
                        }
                    })
            } else if (model is CoinDrawModel) {
                // Same handling as the WithdrawModel branch, but through the coin endpoint. The
                // amount comes from withdrawNumber?.amount, so null is passed when withdrawNumber
                // is null.
                CLData.get(DuobaoApi::class.java)
                    .coinWithdraw(
                        model.type,
                        model.withdrawNumber?.amount,
                        etView.text.toString(),
                        model.descExtra,
                    )
                    .enqueue(object : Callback<ApiResponse<TitledContent>> {
                        override fun onFailure(call: Call<ApiResponse<TitledContent>>, t: Throwable) {
                            // As in the branch above, the destroyed check must come before any
                            // view or tip is used.
                            if (AppStateUtils.isActivityDestroyed(this@WithdrawFillNameActivity)) return
                            submitView.isClickable = true
                            Tips.show(this@WithdrawFillNameActivity, "网络请求失败，请重试")
                        }

                        override fun onResponse(call: Call<ApiResponse<TitledContent>>, response: Response<ApiResponse<TitledContent>>) {
                            if (AppStateUtils.isActivityDestroyed(this@WithdrawFillNameActivity)) return
                            submitView.isClickable = true
                            // A null body fails this check too and ends in the final else branch.
                            if (response.body()?.code == 0) {
                                EventTracker.trackEvent(
                                    this@WithdrawFillNameActivity,
                                    "db_cash_click",
                                    "提现成功"
                                )
                                AlertDialog.Builder(this@WithdrawFillNameActivity)
                                    .apply {
                                        setCancelable(false)
                                        setTitle(response.body()?.data?.title)
                                        setMessage(response.body()?.data?.content)
                                        setPositiveButton("确认", object : DialogInterface.OnClickListener {
                                            override fun onClick(di: DialogInterface, i: Int) {
                                                finish()
                                            }

                                        })
                                    }
                                    .create()
                                    .show()
                                // As above, this refresh runs while the dialog is still open.
                                LoginManager.refreshUserInfo(this@WithdrawFillNameActivity)
                            } else if (response.body()?.code == 10035) {
                                // The user has to update the phone number first
                                UpdateUserPhoneActivity.start(this@WithdrawFillNameActivity)
                                Tips.show(this@WithdrawFillNameActivity, response.body()?.msg)
                            } else {
                                Tips.show(this@WithdrawFillNameActivity, response.body()?.msg)
                            }
                        }
                    })
            }
        }
    }

    companion object {
        /**
         * Both overloads store the model under "key_model", the key initViews reads. Having one
         * overload per type means only the two types the click handler can send are ever passed
         * in.
         */
        fun start(context: Context, model: WithdrawModel) {
            val intent = Intent(context, WithdrawFillNameActivity::class.java)
            intent.putExtra("key_model", model)
            context.startActivity(intent)
        }

        /**
         * Same as the overload above; the runtime type of the stored model decides which endpoint
         * a submit calls.
         */
        fun start(context: Context, model: CoinDrawModel) {
            val intent = Intent(context, WithdrawFillNameActivity::class.java)
            intent.putExtra("key_model", model)
            context.startActivity(intent)
        }
    }
}
