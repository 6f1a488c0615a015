/*
 * Shows the account and security page with two rows: one opens the account deletion request page,
 * the other opens a feedback form through a Courier service. Both listeners are stateless
 * singleton objects that take their context from the clicked view, so they hold no reference to
 * the activity.
 */
package com.tormeren.duobao.ui.setting

import android.content.Context
import android.content.Intent
import android.view.View
import com.tormeren.duobao.R
import com.tormeren.duobao.ui.BaseActivity
import com.dratetia.support.courier.ClfeedbackCourierClient
import com.dratetia.support.courier.Courier

/**
 *@Description: 账户与安全页面
 */
class SafeUserInfoActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_safe_userinfo

    override fun initViews() {
        toolbar.title = "账户与安全"
        findViewById<View>(R.id.layout_logout).setOnClickListener(LogoutClickListener)
        findViewById<View>(R.id.layout_feedback).setOnClickListener(FeedbackClickListener)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private object LogoutClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            DeleteAccountActivity.start(v.context)
        }
    }

    private object FeedbackClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val courier = Courier.getInstance()
                .getService(ClfeedbackCourierClient::class.java)
            // The service lookup can return null, in which case the tap does nothing; "926" and
            // the two nulls are passed as they stand.
            if (courier != null) {
                courier.enterFillFeedbackActivity(v.context, "926", null, null)
            }
        }
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, SafeUserInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

}
