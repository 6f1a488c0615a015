/*
 * Sends a fire-and-forget request to a URL, adding common parameters for internal URLs. It uses
 * the given user agent, or the device one when that is null or empty. The response is closed
 * unread and every exception is swallowed. Only an exception whose message contains "unexpected
 * url" is reported to StatAgent.
 */
package com.dratetia.support.ad.api

import cn.branonex.analytics.StatAgent
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.utils.AdRequestParams
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.HttpUtils
import okhttp3.Request

class UrlPingTask(private val url: String, private val userAgent: String? = null) : Runnable {

    override fun run() {
        if (url.isBlank()) return
        try {
            if (url.isNotBlank()) {
                val request = Request.Builder()
                    .url(if (AdRequestParams.isInternalUrl(url)) AdRequestParams.appendCommonParams(url) else url)
                    .addHeader("User-Agent", if (userAgent.isNullOrEmpty()) AndroidUtils.getUserAgent(AdManager.getConfig().context) else userAgent)
                    .addHeader("connection", "close")
                    .build()
                val call = ApiClient.getHttpClient().newCall(request)
                // The blocking execute means this must run off the main thread; only the call's
                // success matters, not the body.
                val response = call.execute()
                HttpUtils.closeQuietly(response)
            }
        } catch (e: Exception) {
            if (e.message?.contains("unexpected url") == true) {
                // The event key is the url cut to at most 20 characters with value 1.0, so a
                // 12-character url is kept whole while a 50-character one is trimmed to its first
                // 20.
                StatAgent.onEvent(
                    AdManager.getConfig().context,
                    "clmsg_report_error_url",
                    HashMap<String, Double>().apply {
                        set(url.substring(0, minOf(url.length, 20)), 1.0)
                    }
                )
            }
        }
    }
}
