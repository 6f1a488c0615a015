/*
 * Settings screen that wires each row to an action: it opens the about page, profile and security
 * screens, opens the app's store listing, clears image caches, and logs out. Logout runs in a
 * fixed order. A confirmation dialog comes first, then the server call. Only after the server
 * confirms is local state cleared, followed by a push unbind, an event and a broadcast, and a jump
 * to a main screen. The `progressDialog` field is shared between the logout click and the Retrofit
 * callbacks that dismiss it.
 */
package com.tormeren.duobao.ui.setting

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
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
import com.tormeren.duobao.model.user.UserPrefs
import com.tormeren.duobao.ui.BaseActivity
import com.tormeren.duobao.ui.CommonBrowserActivity
import com.tormeren.duobao.ui.main.MainActivity
import com.tormeren.duobao.ui.main.review.ViewMainActivity
import com.tormeren.duobao.utils.PushHelper
import com.tormeren.duobao.utils.ReviewUtils
import com.tormeren.duobao.widget.dialog.CustomDialogFragment
import com.bumptech.glide.Glide
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.FileUtils
import com.dratetia.support.clutils.utils.HttpUtils

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

class SettingActivity : BaseActivity() {

    /**
     * Nullable and rebuilt on every logout tap, so the callbacks always dismiss the dialog from
     * the latest tap, and `?.` calls do nothing before the first one.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        toolbar.title = "设置"
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // If the version lookup fails, `versionName` is an empty string, so the label shows with
        // nothing after it.
        tvVersion.text = String.format("当前版本：%s", versionName)
        findViewById<View>(R.id.layout_about).setOnClickListener {
            CommonBrowserActivity.startWithUrl(it.context, "https://help.example/url/about")
        }
        findViewById<View>(R.id.layout_mine).setOnClickListener { v ->
            UpdateUserInfoActivity.open(v.context)
        }
        findViewById<View>(R.id.ll_cache).setOnClickListener {
            showClearCacheDialog()
        }
        findViewById<View>(R.id.ll_safe).setOnClickListener { v ->
            SafeUserInfoActivity.start(v.context)
        }
        findViewById<View>(R.id.ll_version).setOnClickListener { v ->
            openAppMarket(v.context)
        }

        findViewById<View>(R.id.login_out).setOnClickListener {
            val context = it.context
            // Not cancelable, so the user cannot dismiss it while the logout request is in flight.
            // It is only shown once the user confirms.
            progressDialog = ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT)
            progressDialog?.setMessage("正在退出...")
            progressDialog?.setCancelable(false)

            val dialog = CustomDialogFragment()
            val bundle = Bundle()
            bundle.putString("content", "确定退出?")
            bundle.putFloat("contentFontSize", 18f)
            bundle.putString("buttonConfirmText", "确定")
            bundle.putString("buttonCancelText", "取消")
            dialog.arguments = bundle
            // Only the confirm button starts the network logout. No cancel listener is set here.
            dialog.setPositiveButtonListener { _, _ ->
                progressDialog?.show()
                CLData.create(PassportApi::class.java)
                    .logout()
                    .enqueue(object : Callback<SimpleResponse> {
                        override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                            // There are three outcomes. A 2xx response with `code == 1` does the
                            // full logout. A 2xx response with any other code, or a null body
                            // (where `body?.code` is null, not 1), shows the server's `msg`. A
                            // non-2xx response is routed to `onFailure`.
                            if (response.isSuccessful) {
                                val body = response.body()
                                if (body?.code == 1) {
                                    // Local prefs and the session are cleared only after the
                                    // server confirms, so a failed request leaves the user logged
                                    // in locally.
                                    UserPrefs.clear(this@SettingActivity)
                                    AndroidUtils.resetSession(this@SettingActivity)
                                    val regId = PushHelper.getRegistrationId(this@SettingActivity)
                                    // The unbind request's result never affects the logout flow;
                                    // Retrofit refuses a null callback, so an empty one is passed.
                                    CLData.create(PushApi::class.java).unbindDevice(regId).enqueue(object : Callback<String> {
                                        override fun onResponse(call: Call<String>, response: Response<String>) {}
                                        override fun onFailure(call: Call<String>, t: Throwable) {}
                                    })
                                    // Dismissed right after the unbind is enqueued, not after it
                                    // finishes, because its result is not awaited.
                                    progressDialog?.dismiss()
                                    // The logout is announced through both EventBus and a local
                                    // broadcast, so listeners of either mechanism are notified.
                                    EventBus.getDefault().post(LoginStateEvent(3))
                                    LocalBroadcastManager.getInstance(this@SettingActivity)
                                            .sendBroadcast(Intent("receiver_loginout_success"))
                                    // The review-channel check picks which main screen opens. Both
                                    // are started with 0.
                                    if (ReviewUtils.isAppReviewChannel(this@SettingActivity)) {
                                        ViewMainActivity.start(this@SettingActivity, 0)
                                    } else {
                                        MainActivity.start(this@SettingActivity, 0)
                                    }
                                } else {
                                    progressDialog?.dismiss()
                                    Tips.show(this@SettingActivity, body?.msg)
                                }
                            } else {
                                // Passing null is allowed because `onFailure` here declares
                                // `Throwable?`, so an HTTP error shows the same retry tip as a
                                // network failure.
                                onFailure(call, null)
                            }
                        }

                        override fun onFailure(call: Call<SimpleResponse>, t: Throwable?) {
                            progressDialog?.dismiss()
                            Tips.show(this@SettingActivity, "网络错误，请重试")
                        }
                    })
            }
            dialog.showDialog(supportFragmentManager)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showClearCacheDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("确定要清理缓存么？")
        dialog.setNegativeButton("取消") { _, _ -> }
        dialog.setPositiveButton("确定") { _, _ ->
            val progressDialog = ProgressDialog(this@SettingActivity)
            progressDialog.setMessage("正在清空")
            progressDialog.show()
            // Deleting files and calling Glide's `clearDiskCache` both do disk I/O, and Glide
            // requires `clearDiskCache` to run off the main thread, hence the worker thread.
            Thread {
                val cacheDir = FileUtils.getCacheDir(this@SettingActivity)
                HttpUtils.deleteFile(File(cacheDir, "uil-images"))

                // The `uil-images` folder is deleted unconditionally, but Glide's disk cache is
                // cleared only when `isAppForeground` is true.
                if (isAppForeground) {
                    Glide.get(this@SettingActivity).clearDiskCache()
                }

                // UI work returns to the main thread. The progress dialog is always dismissed,
                // while the success tip appears only in the foreground.
                runOnUiThread {
                    if (isAppForeground) {
                        Tips.show(this@SettingActivity, "已清空缓存！")
                    }
                    progressDialog.dismiss()
                }
            }.start()
        }
        dialog.create().show()
    }

    private fun openAppMarket(context: Context) {
        val uri = Uri.parse("market://details?id=" + (context.packageName ?: ""))
        val it = Intent(Intent.ACTION_VIEW, uri)
        // `resolveActivity` checks that some app handles the store URI before launching. The catch
        // covers a launch that still throws, and both paths show the same toast.
        if (it.resolveActivity(packageManager) != null) {
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "没有找到软件市场", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recomputed on every read. `NameNotFoundException` is swallowed, leaving the empty default.
     */
    private val versionName: String
        get() {
            var versionName = ""
            try {
                val pm = packageManager
                val pi = pm.getPackageInfo(application.packageName, 0)
                versionName = pi.versionName
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return versionName
        }

    companion object {

        /**
         * Launches the screen with no extras, so it needs no input from callers.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
