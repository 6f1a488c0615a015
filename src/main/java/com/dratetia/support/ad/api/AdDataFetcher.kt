/*
 * Fetches ad data with a blocking OkHttp call, adding common parameters to internal URLs and
 * sending the device user agent. The body is parsed with the shared Gson into AdResponse, and the
 * listener is called back on the main handler. Only ret == 0 with non-null data reaches onSuccess.
 * Any other ret, a null parse or any exception reaches onFailure.
 */
package com.dratetia.support.ad.api

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.model.AdResponse
import com.dratetia.support.ad.utils.AdRequestParams
import com.dratetia.support.ad.utils.getMainHandler
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.HttpUtils
import okhttp3.Request

/**
 * 数据获取者
 */
class AdDataFetcher(private val url: String, private var listener: AdApiCallback?) : Runnable {

    override fun run() {
        // A blank url returns at once, so neither callback ever fires for it.
        if (url.isNotBlank()) {
            try {
                val realUrl = if (AdRequestParams.isInternalUrl(url)) {
                    AdRequestParams.appendCommonParams(url)
                } else url
                val request = Request.Builder()
                    .url(realUrl)
                    .addHeader("User-Agent", AndroidUtils.getUserAgent(AdManager.getConfig().context))
                    .addHeader("connection", "close")
                    .build()
                val call = ApiClient.getHttpClient().newCall(request)
                val response = call.execute()
                // Gson returns null for a null body string, so a missing body takes the
                // null-result branch below and reports onFailure.
                val result = ApiClient.getGson().fromJson(response.body()?.string(), AdResponse::class.java)
                if (result != null) {
                    if (result.ret == 0 && result.data != null) {
                        // listener is read only when the posted block runs, so calling
                        // clearListener before then turns an already posted callback into a no-op.
                        getMainHandler().post { listener?.onSuccess(result.data!!) }
                    } else {
                        getMainHandler().post { listener?.onFailure() }
                    }
                } else {
                    getMainHandler().post { listener?.onFailure() }
                }
                HttpUtils.closeQuietly(response)
            } catch (e: Exception) {
                getMainHandler().post { listener?.onFailure() }
            }
        }
    }

    /**
     * Drops the listener so later or pending main-thread callbacks do nothing.
     */
    fun clearListener() {
        listener = null
    }

}
