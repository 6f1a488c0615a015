package com.dratetia.support.ad.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dratetia.support.ad.AdDefaults
import com.dratetia.support.ad.data.CLAdData
import com.dratetia.support.compat.file.FileShareHelper
import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.SimpleDownloadListener
import java.io.File

/**
 * Download-to-earn screen of a server ad: shows the reward and the steps, downloads the APK and
 * hands it to the installer. The result code tells the page how far the user got: installed
 * (RESULT_INSTALLED), left before (RESULT_LEFT), download failed, downloaded but not installed,
 * or the app was installed already.
 */
class DownloadRewardActivity : Activity() {

    private var receiver: BroadcastReceiver? = null
    private lateinit var button: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_LEFT)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.setPadding(48, 48, 48, 48)
        for (key in arrayOf(EXTRA_TITLE, EXTRA_REWARD, EXTRA_STEP)) {
            val text = TextView(this)
            text.gravity = Gravity.CENTER
            text.text = intent.getStringExtra(key)
            root.addView(text)
        }
        button = Button(this)
        button.text = intent.getStringExtra(EXTRA_BUTTON) ?: "立即下载"
        button.setOnClickListener { onButtonClick() }
        root.addView(button)
        setContentView(root)
    }

    private fun onButtonClick() {
        val packageName = intent.getStringExtra(EXTRA_PACKAGE)
        val launch = packageName?.let { packageManager.getLaunchIntentForPackage(it) }
        if (launch != null) {
            setResult(RESULT_ALREADY_INSTALLED)
            startActivity(launch)
            finish()
            return
        }
        button.isEnabled = false
        DownloadManager.getInstance().downloadUrl(intent.getStringExtra(EXTRA_URL), object : SimpleDownloadListener() {
            override fun onProgress(info: DownloadInfo, current: Long, total: Long) {
                runOnUiThread { button.text = "下载中 ${if (total > 0) current * 100 / total else 0}%" }
            }

            override fun onCompleted(info: DownloadInfo, file: File) {
                runOnUiThread {
                    setResult(RESULT_DOWNLOADED)
                    button.text = "安装"
                    button.isEnabled = true
                    button.setOnClickListener { install(file) }
                    install(file)
                }
            }

            override fun onFailed(info: DownloadInfo, e: DownloadException?) {
                runOnUiThread {
                    setResult(RESULT_FAILED)
                    button.text = "下载失败，重新下载"
                    button.isEnabled = true
                }
            }
        })
    }

    private fun install(file: File) {
        if (receiver == null) {
            val installReceiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    val expected = this@DownloadRewardActivity.intent.getStringExtra(EXTRA_PACKAGE)
                    if (expected != null && intent.data?.schemeSpecificPart != expected) return
                    setResult(RESULT_INSTALLED)
                    finish()
                }
            }
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addDataScheme("package")
            registerReceiver(installReceiver, filter)
            receiver = installReceiver
        }
        startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileShareHelper.getFileUri(this, file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    override fun onDestroy() {
        receiver?.let { unregisterReceiver(it) }
        receiver = null
        super.onDestroy()
    }

    companion object {
        const val RESULT_INSTALLED = 100
        const val RESULT_LEFT = 101
        const val RESULT_FAILED = 102
        const val RESULT_DOWNLOADED = 103
        const val RESULT_ALREADY_INSTALLED = 104

        private const val EXTRA_TITLE = "title"
        private const val EXTRA_REWARD = "reward_content"
        private const val EXTRA_STEP = "step_content"
        private const val EXTRA_BUTTON = "button_content"
        private const val EXTRA_URL = "download_url"
        private const val EXTRA_PACKAGE = "package_name"

        @JvmStatic
        fun start(
            fragment: Fragment,
            ad: CLAdData,
            rewardContent: String?,
            requestCode: Int,
            stepContent: String?,
            buttonContent: String?
        ) {
            // Its install URLs are pinged when the package is installed (AdManager's install receiver).
            val url = ad.downloadUrl
            if (url != null && ad.adPackageName != null && !ad.installUrls.isNullOrEmpty()) {
                AdDefaults.downloadReports.urls()[url] = AdDefaults.DownloadReport(ad.adPackageName, ad.installUrls)
            }
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), DownloadRewardActivity::class.java)
                    .putExtra(EXTRA_TITLE, ad.adTitle)
                    .putExtra(EXTRA_REWARD, rewardContent)
                    .putExtra(EXTRA_STEP, stepContent)
                    .putExtra(EXTRA_BUTTON, buttonContent)
                    .putExtra(EXTRA_URL, ad.downloadUrl)
                    .putExtra(EXTRA_PACKAGE, ad.adPackageName),
                requestCode
            )
        }
    }
}
