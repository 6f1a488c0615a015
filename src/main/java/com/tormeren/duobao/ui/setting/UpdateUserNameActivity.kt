/*
 * Lets the user change their nickname from a single text field. Submit rejects blank input, then
 * shows a progress dialog and calls updateUserInfo with the new name and a null avatar. Code 0
 * refreshes user info through LoginManager, shows a tip and closes the screen. Any other outcome
 * shows an error tip and leaves the screen open so the user can retry.
 */
package com.tormeren.duobao.ui.setting

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormeren.duobao.R
import com.tormeren.duobao.api.DuobaoApi
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.utils.LoginManager
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AppStateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateUserNameActivity : BaseActivity() {

    private lateinit var submitView: TextView

    private lateinit var etView: EditText

    override fun getLayoutId(): Int = R.layout.activity_update_name

    override fun initViews() {
        toolbar.setTitle("用户名修改")
        submitView = findViewById(R.id.submit)
        etView = findViewById(R.id.et_view)
        submitView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Null, empty or whitespace-only text is rejected before any request is made.
                if (etView.text.isNullOrBlank()) {
                    Tips.show(v.context, "请输入需要修改的用户名")
                    return
                }

                // A new dialog is made on each click and captured by the callbacks below, which
                // dismiss it.
                val progressDialog = ProgressDialog(this@UpdateUserNameActivity).apply {
                    setOwnerActivity(this@UpdateUserNameActivity)
                    setMessage("提交中...")
                }
                progressDialog.show()
                // The text is sent exactly as typed, without trimming.
                CLData.create(DuobaoApi::class.java)
                        .updateUserInfo(etView.text.toString(), null)
                        .enqueue(object : Callback<SimpleResponse> {
                            override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                                // If the activity is already gone, it returns before touching the
                                // dialog or showing tips.
                                if (AppStateUtils.isActivityInvalid(this@UpdateUserNameActivity)) {
                                    return
                                }

                                progressDialog.dismiss()
                                Tips.show(this@UpdateUserNameActivity, "网络错误，请重试")
                            }

                            override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                                if (AppStateUtils.isActivityInvalid(this@UpdateUserNameActivity)) {
                                    return
                                }

                                progressDialog.dismiss()
                                val bodyObj = response.body()
                                // Success needs both a body and code 0. Anything else shows the
                                // server message, which may be null.
                                if (bodyObj != null && bodyObj.code == 0) {
                                    LoginManager.refreshUserInfo(this@UpdateUserNameActivity)
                                    Tips.show(this@UpdateUserNameActivity, "用户名已修改")
                                    // The screen closes only on success, so a failed submit keeps
                                    // the typed name for another try.
                                    finish()
                                } else {
                                    Tips.show(this@UpdateUserNameActivity, response.body()?.msg)
                                }
                            }
                        })
            }
        })
    }

    companion object {

        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, UpdateUserNameActivity::class.java))
        }
    }
}
