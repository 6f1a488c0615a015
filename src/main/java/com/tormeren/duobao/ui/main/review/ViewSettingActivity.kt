/*
 * Builds the settings screen with a version label, rows that open links through the shared
 * listeners, cache clearing, a market link and logout. Logout first shows a confirm dialog.
 * Confirming shows the progress dialog and queues PassportApi.logout. A body with code 1 clears
 * stored user data and login state, posts LoginStateEvent(3), sends a local broadcast and starts
 * ViewMainActivity or MainActivity depending on the review channel. Any other result closes the
 * progress dialog and shows a tip. Cache clearing deletes files on a background thread and reports
 * back on the UI thread.
 */
package com.tormeren.duobao.ui.main.review

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tormeren.duobao.R
import com.tormeren.duobao.api.PassportApi
import com.tormeren.duobao.api.PushApi
import com.tormeren.duobao.event.LoginStateEvent
import com.tormeren.duobao.model.SimpleResponse
import com.tormeren.duobao.model.user.UserPrefs as CoinHelper
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.main.MainActivity
import com.tormeren.duobao.utils.PushHelper
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.dialog.CustomDialogFragment
import com.bumptech.glide.Glide
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.HttpUtils
import com.dratetia.support.clutils.utils.StorageUtils
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class ViewSettingActivity : BaseActivity() {

    /**
     * Progress dialog for logout; each logout click replaces it, and every outcome of the request
     * dismisses it.
     */
    private var dialog: ProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_view
    }

    /**
     * Links and inert rows use the shared listener objects, while the cache, version and logout
     * rows use lambdas that need this activity.
     */
    override fun initViews() {
        toolbar.setTitle("设置")
        val tvVersion: TextView = findViewById(R.id.tv_version)
        tvVersion.text = String.format("当前版本：%s", getVersionName())
        findViewById<View>(R.id.layout_about).setOnClickListener(AboutClickListener)
        findViewById<View>(R.id.layout_mine).setOnClickListener(NoOpClickListener)
        findViewById<View>(R.id.ll_cache).setOnClickListener {
            showClearCacheDialog()
        }
        findViewById<View>(R.id.ll_safe).setOnClickListener(SafeClickListener)
        findViewById<View>(R.id.ll_version).setOnClickListener {
            // The clicked view's context is passed along for the market intent and its fallback
            // toast.
            openAppMarket(it.context)
        }
        findViewById<View>(R.id.ll_prc).setOnClickListener(PrivacyClickListener)
        findViewById<View>(R.id.ll_service).setOnClickListener(ServiceClickListener)

        findViewById<View>(R.id.login_out).setOnClickListener {
            val context = it.context
            // Built here but shown only after the user confirms; it cannot be cancelled, so the
            // back key cannot hide it while logout runs.
            dialog = ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT).apply {
                setMessage("正在退出...")
                setCancelable(false)
            }

            // This local has the same name as the progress dialog field, so the callbacks below
            // reach the field by qualifying it with this@ViewSettingActivity.
            val dialog = CustomDialogFragment()
            
            // These keys set the confirm dialog's message, font size and button labels through its
            // arguments.
            val arguments = Bundle().apply {
                putString("content", "确定退出?")
                putFloat("contentFontSize", 18f)
                putString("buttonConfirmText", "确定")
                putString("buttonCancelText", "取消")
            }
            dialog.arguments = arguments
            dialog.setPositiveButtonListener { dialog, p1 ->
                this.dialog?.show()
                // The request is queued without blocking, and its outcome is handled by onResponse
                // or onFailure.
                CLData.create(PassportApi::class.java)
                    .logout().enqueue(object : Callback<SimpleResponse> {
                        override fun onResponse(
                            call: Call<SimpleResponse>,
                            response: Response<SimpleResponse>,
                        ) {
                            if (response.isSuccessful) {
                                val body = response.body()
                                // Only a non-null body with code 1 counts as a logout; any other
                                // code shows body.msg, and that message is null when the body is
                                // missing.
                                if (body != null && body.code == 1) {
                                    // Stored user data and login state are cleared before the
                                    // event and broadcast go out, so receivers see the cleared
                                    // state.
                                    CoinHelper.clear(this@ViewSettingActivity)
                                    AndroidUtils.clearLoginState(this@ViewSettingActivity)
                                    val pushId = PushHelper.getRegistrationId(this@ViewSettingActivity)
                                    CLData.create(PushApi::class.java).unbindDevice(pushId)
                                        .enqueue(null)
                                    // The progress dialog is dismissed on every path: here, in the
                                    // else branch and in onFailure.
                                    this@ViewSettingActivity.dialog?.dismiss()
                                    // The event and the local broadcast with action
                                    // receiver_loginout_success tell other components about the
                                    // logout.
                                    EventBus.getDefault().post(LoginStateEvent(3))
                                    LocalBroadcastManager.getInstance(this@ViewSettingActivity)
                                        .sendBroadcast(Intent().apply {
                                            action = "receiver_loginout_success"
                                        }
                                        )
                                    // Review-channel builds go to ViewMainActivity and all others
                                    // go to MainActivity, both with 0.
                                    if (ReviewUtils.isAppReviewChannel(this@ViewSettingActivity)){
                                        ViewMainActivity.start(this@ViewSettingActivity, 0)
                                    }else{
                                        MainActivity.start(this@ViewSettingActivity, 0)
                                    }

                                } else {
                                    this@ViewSettingActivity.dialog?.dismiss()
                                    Tips.show(
                                        this@ViewSettingActivity,
                                        body?.msg
                                    )
                                }
                            } else {
                                // A response that is not successful is sent to onFailure with a
                                // null throwable, so it shows the same network error tip.
                                onFailure(call, null)
                            }
                        }

                        override fun onFailure(
                            call: Call<SimpleResponse>,
                            t: Throwable?
                        ) {
                            this@ViewSettingActivity.dialog?.dismiss()
                            Tips.show(
                                this@ViewSettingActivity,
                                "网络错误，请重试"
                            )
                        }

                    })
            }
            dialog.showDialog(supportFragmentManager)
        }
    }

    /**
     * 显示清理缓存的对话框。
     */
    @SuppressLint("SetTextI18n")
    private fun showClearCacheDialog() {
        // The negative button uses the shared no-op listener, and the dialog closes itself after
        // either button.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("确定要清理缓存么？")
        builder.setNegativeButton("取消", NoOpDialogClickListener)
        builder.setPositiveButton("确定") { _, _ ->
            val dialog = ProgressDialog(this)
            dialog.setMessage("正在清空")
            dialog.show()
            // File deletion runs on a plain thread to keep disk I/O off the UI thread, and Glide's
            // clearDiskCache has to run off the main thread.
            Thread {
                val file = StorageUtils.getCacheDirectory(this)
                HttpUtils.deleteDirectory(File(file, "uil-images"))
                // Glide's disk cache is cleared only while isAppForeground is true; otherwise only
                // the uil-images folder is removed.
                if (this@ViewSettingActivity.isAppForeground()) {
                    Glide.get(this@ViewSettingActivity).clearDiskCache()
                }
                // Tips and dismiss touch views, so they are posted back to the UI thread; the
                // dialog is dismissed whether or not the tip is shown.
                runOnUiThread {
                    if (this@ViewSettingActivity.isAppForeground()) {
                        Tips.show(this@ViewSettingActivity, "已清空缓存！")
                    }
                    dialog.dismiss()
                }
            }.start()
        }
        builder.create().show()
    }

    private fun openAppMarket(context: Context?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The URI asks a market app for this package's details page, using the package name of the
        // given context.
        val uri: Uri = Uri.parse("market://details?id=" + (context?.packageName ?: ""))
        intent.data = uri
        // resolveActivity checks that some app handles the URI, and the catch covers a start that
        // fails anyway; both paths show the same toast.
        if (intent.resolveActivity(packageManager) != null) {
            try {
                startActivity(intent)
            } catch (e: android.content.ActivityNotFoundException) {
                Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns an empty string if the package lookup throws NameNotFoundException.
     */
    private fun getVersionName(): String {
        return try {
            packageManager.getPackageInfo(application.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    companion object Launcher {
        /**
         * Starts this screen with an explicit intent and no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ViewSettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
