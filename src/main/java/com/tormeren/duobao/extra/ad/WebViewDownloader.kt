package com.tormeren.duobao.extra.ad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.dratetia.support.clwebview.CLWebView
import com.dratetia.support.clwebview.CallbackMsg
import com.dratetia.support.clutils.utils.HashUtils
import com.dratetia.support.compat.file.FileShareHelper
import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.SimpleDownloadListener
import java.io.File

/**
 * Downloads a file for a page of the browser and answers the page: onProgress gets the percent
 * as the bytes arrive and "installed" once the downloaded package is installed, onError gets the
 * failure. A finished APK is handed to the installer.
 */
class WebViewDownloader(private val context: Context, private val webView: CLWebView) {

    var receiver: BroadcastReceiver? = null
    private val handler = Handler(Looper.getMainLooper())
    private var installPackage: String? = null

    fun startDownload(url: String?, md5: String?, onProgress: CallbackMsg, onError: CallbackMsg) {
        if (url.isNullOrEmpty()) {
            onError.setResultCode(-1)
            send(onError)
            return
        }
        DownloadManager.getInstance().downloadUrl(url, object : SimpleDownloadListener() {
            override fun onProgress(info: DownloadInfo, current: Long, total: Long) {
                onProgress.setResultCode(1)
                onProgress.putInt("progress", if (total > 0) (current * 100 / total).toInt() else 0)
                send(onProgress)
            }

            override fun onCompleted(info: DownloadInfo, file: File) {
                if (!md5.isNullOrEmpty() && !md5.equals(HashUtils.MD5.digestHex(file.inputStream()), ignoreCase = true)) {
                    onError.setResultCode(-1)
                    onError.setResultMsg("文件校验失败")
                    send(onError)
                    return
                }
                onProgress.setResultCode(1)
                onProgress.putInt("progress", 100)
                send(onProgress)
                if (file.name.endsWith(".apk")) {
                    installPackage = context.packageManager.getPackageArchiveInfo(file.path, 0)?.packageName
                    registerInstallReceiver(onProgress)
                    install(file)
                }
            }

            override fun onFailed(info: DownloadInfo, e: DownloadException?) {
                onError.setResultCode(-1)
                onError.setResultMsg(e?.message ?: "下载失败")
                send(onError)
            }
        })
    }

    private fun install(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileShareHelper.getFileUri(context, file), "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    private fun registerInstallReceiver(onProgress: CallbackMsg) {
        unregisterReceiver()
        val installReceiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.data?.schemeSpecificPart != installPackage) return
                onProgress.putInt("installed", 1)
                send(onProgress)
            }
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        context.registerReceiver(installReceiver, filter)
        receiver = installReceiver
    }

    fun unregisterReceiver() {
        receiver?.let { context.unregisterReceiver(it) }
        receiver = null
    }

    private fun send(msg: CallbackMsg) {
        handler.post { webView.sendCallback(msg) }
    }
}
