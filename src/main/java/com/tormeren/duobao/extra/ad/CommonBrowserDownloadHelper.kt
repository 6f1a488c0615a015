/*
 * Shows a round progress bar for a file download begun from a browser page, but only when the
 * page's host is in a remotely configured white list. It only observes downloads and starts none
 * itself. startDownload records the file URL and registers a global DownloadManager listener. The
 * listener moves the bar and ends tracking through stopDownload and release. The downloading flag
 * and downloadUrl are the state shared between the entry points and the listener.
 */
package com.tormeren.duobao.extra.ad

import android.net.Uri

import androidx.core.view.isVisible

import com.tormeren.duobao.widget.RoundProgressBar
import com.dratetia.libraries.clui.tips.Tips
import com.dratetia.support.config.RemoteConfig
import com.dratetia.support.cldata.GsonHolder
import com.dratetia.support.clutils.utils.AppStateUtils
import com.dratetia.support.download.DownloadException
import com.dratetia.support.download.DownloadManager
import com.dratetia.support.download.entity.DownloadInfo
import com.dratetia.support.download.listener.DownloadListenerAdapter

import java.io.File

import kotlin.LazyThreadSafetyMode

/**
 * 浏览器拓展方法 下载进度条显示
 */
class CommonBrowserDownloadHelper(private val progressBar: RoundProgressBar?) {

    /**
     * Set by startDownload and cleared by release; while it is true, further startDownload calls
     * are ignored, so only one URL is tracked at a time.
     */
    private var downloading = false
    private var downloadUrl: String? = null

    /**
     * Read from RemoteConfig and parsed once, on the first white-list check, so later config
     * changes are not seen. Malformed JSON or a null parse result gives an empty list, which makes
     * every check fail.
     */
    private val whiteListLazy = lazy(LazyThreadSafetyMode.NONE) {
        val json = RemoteConfig.getInstance().getString(WHITE_LIST_KEY)
        runCatching {
            val res = ArrayList<Uri>()
            GsonHolder.getGson().fromJson<ArrayList<String>>(json, WhiteListTypeToken().type)?.let { list ->
                for (urlStr in list) {
                    res.add(Uri.parse(urlStr))
                }
            }
            res
        }.getOrElse { emptyList() }
    }

    private val downloadListenerLazy = lazy(LazyThreadSafetyMode.NONE) {
        // One instance is reused, so registering and unregistering act on the same object. Events
        // for other URLs are ignored. For the tracked URL while the app is in the background, the
        // UI is skipped, but finishing events still call stopDownload so tracking ends.
        object :  DownloadListenerAdapter() {
            override fun onComplete(info: DownloadInfo, file: File?) {
                progressBar?.apply {
                    if (info.url != downloadUrl || AppStateUtils.isAppInBackground(context)) {
                        if (info.url == downloadUrl) stopDownload()
                        return@apply
                    }
                    Tips.show(context, "下载完成")
                    setProgress(100)
                    stopDownload()
                }
            }

            override fun onProgress(info: DownloadInfo, downloaded: Long, total: Long) {
                progressBar?.apply {
                    if (info.url != downloadUrl || AppStateUtils.isAppInBackground(context)) {
                        return@apply
                    }
                    // Percent of bytes received: 512 of 2048 gives 25.
                    setProgress((downloaded.toFloat() / total * 100).toInt())
                }
            }

            override fun onError(info: DownloadInfo, e: DownloadException?) {
                progressBar?.apply {
                    if (info.url != downloadUrl || AppStateUtils.isAppInBackground(context)) {
                        if (info.url == downloadUrl) stopDownload()
                        return@apply
                    }
                    Tips.show(context, "下载失败, 请重试")
                    stopDownload()
                }
            }

            override fun onCancel(info: DownloadInfo) {
                progressBar?.apply {
                    if (info.url != downloadUrl || AppStateUtils.isAppInBackground(context)) {
                        if (info.url == downloadUrl) stopDownload()
                        return@apply
                    }
                    Tips.show(context, "下载已取消")
                    stopDownload()
                }
            }
        }
    }

    private val whiteList by whiteListLazy

    private val downloadListener
            by downloadListenerLazy

    /**
     * url is the page address, checked by host against the white list; downloadUrl is the file
     * address matched against DownloadInfo.url in every callback.
     */
    fun startDownload(url: String, downloadUrl: String) {
        if (progressBar == null || downloading || !isWhiteListed(url)) {
            return
        }
        downloading = true
        this.downloadUrl = downloadUrl
        progressBar.isVisible = true
        progressBar.setProgress(0)
        DownloadManager.getInstance().registerGlobalListener(downloadListener)
    }

    /**
     * Does nothing unless a download is tracked, so it can be called from both a listener callback
     * and onDestroy with no further effect.
     */
    fun stopDownload() {
        progressBar ?: return
        if (downloading) {
            release()
        }
    }

    /**
     * Matches on host only; scheme, port and path of both the page and the configured entries are
     * ignored.
     */
    private fun isWhiteListed(url: String): Boolean {
        val uri = Uri.parse(url)
        for (item in whiteList) {
            if (item.host == uri.host) {
                return true
            }
        }
        return false
    }

    private fun release() {
        DownloadManager.getInstance().unregisterGlobalListener(downloadListener)
        progressBar?.isVisible = false
        downloading = false
        downloadUrl = null
    }

    /**
     * Unregisters the global listener, which would otherwise keep referring to this helper and its
     * progress bar.
     */
    fun onDestroy() {
        stopDownload()
    }

    companion object {
        private const val WHITE_LIST_KEY = "web_download_progress_white_list"
    }

    fun isDownloading(): Boolean {
        return downloading
    }
}
