/*
 * Builds the extra query parameters that ad and web requests carry. appendCommonParams appends a
 * URL-encoded common query to URLs whose host is in one of three listed domains, and
 * getRequestParams returns a fresh parameter map for ad requests. Device-level values are computed
 * lazily once and cached in commonParams, adCommonParams and miToken. Because they read
 * AdManager.config.application, AdManager.config must be set before the first call. Token, city
 * code, network type, cookie and the gx1/gx2/gx3 values are read again on every call.
 */
package com.dratetia.support.ad.utils

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import kotlin.experimental.inv
import com.dratetia.support.ad.AdManager
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.DeviceUuidFactory
import com.dratetia.support.clutils.utils.NetworkUtils
import org.json.JSONObject
import java.net.URLEncoder

/**
 * 广告请求参数拼装
 *
 */
object AdRequestParams {

    /**
     * Hosts equal to an entry here, compared exactly and case-sensitively, are returned unchanged
     * before the internal-domain check runs.
     */
    private val hostWhitelist = arrayOf<String>("")

    fun appendCommonParams(url: String): String {
        if (url.isBlank()) return url

        val uri = Uri.parse(url)
        val host = uri.host
        if (host.isNullOrBlank()) return url

        for (it in hostWhitelist) {
            if (it == host) return url
        }

        if (isInternalHost(uri)) {
            // The fragment is cut off and re-appended last, because anything written after '#'
            // would be part of the fragment rather than the query.
            val fragment = uri.encodedFragment?.takeIf { it.isNotBlank() }
            val urlWithoutFragment = if (fragment != null) {
                url.replace("#$fragment", "")
            } else {
                url
            }
            val builder = StringBuilder(urlWithoutFragment)
            // The whole remaining string is checked for '?', so an existing query is extended with
            // '&' instead of starting a second one.
            builder.append(if (urlWithoutFragment.contains("?")) "&" else "?")
            builder.append(buildCommonQuery())
            if (fragment != null) {
                builder.append("#$fragment")
            }
            return builder.toString()
        }

        return url
    }

    fun isInternalUrl(url: String): Boolean {
        if (url.isBlank()) return false
        val uri = Uri.parse(url)
        return isInternalHost(uri)
    }

    /**
     * Lowercases before the suffix test. The leading dot in each suffix stops a host like
     * "xalpha-site.example" from matching, while the bare domains are matched by the equals
     * checks.
     */
    private fun isInternalHost(uri: Uri): Boolean {
        val host = uri.host ?: return false
        val h = host.lowercase()
        return h.endsWith(".alpha-site.example") ||
            h.endsWith(".beta-site.example") ||
            h.endsWith(".gamma-site.example") ||
            host.equals("alpha-site.example", ignoreCase = true) ||
            host.equals("beta-site.example", ignoreCase = true) ||
            host.equals("gamma-site.example", ignoreCase = true)
    }

    /**
     * Copies the cached map so per-call values never leak into it; keys assigned after putAll
     * overwrite cached ones, and a null token becomes an empty string.
     */
    private fun buildCommonQuery(): String {
        val commonParams2 = mutableMapOf<String, String>()
        commonParams2.putAll(commonParams)
        commonParams2["app"] = AdManager.config.appId
        commonParams2["token"] = AdManager.config.tokenProvider.invoke() ?: ""
        commonParams2["_cityCode"] = AdManager.config.cityCodeProvider.invoke()
        commonParams2["os"] = "Android"
        return commonParams2.toQueryString("utf-8")
    }

    /**
     * Evaluated once on first use; gx4, gx5 and miToken keys are added only when their source is
     * non-null.
     */
    private val commonParams by lazy {
        val commonParams = mutableMapOf<String, String>()
        val appVersion = AndroidUtils.getAppVersionName(AdManager.config.application)
        commonParams["appVersion"] = appVersion
        val appChannel = AndroidUtils.getApkChannel(AdManager.config.application)
        commonParams["appChannel"] = appChannel
        val openUDID = DeviceUuidFactory.getInstance(AdManager.config.application)
        val openUdidIdentify = openUDID.deviceUuid.toString()
        commonParams["openUDID"] = openUdidIdentify
        commonParams["systemVersion"] = UrlSanitizer.sanitize(Build.VERSION.RELEASE)
        commonParams["model"] = UrlSanitizer.sanitize(Build.MODEL)
        AndroidUtils.getGx4Value(AdManager.config.application)?.let {
            commonParams["gx4"] = it.encodeBase64Inverted()
        }
        AndroidUtils.getGx5Value(AdManager.config.application)?.let {
            commonParams["gx5"] = it.encodeBase64Inverted()
        }
        miToken?.let { miToken ->
            commonParams["miToken"] = miToken
        }

        commonParams

    }

    /**
     * Cached device and screen data for getRequestParams. "ct" is the first carrier entry, or ""
     * when the carrier info is null.
     */
    private val adCommonParams by lazy {
        val openUdidIdentify = mutableMapOf<String, String>()
        val point = AndroidUtils.getScreenSize(AdManager.config.application)
        openUdidIdentify["width"] = point.first.toString()
        openUdidIdentify["height"] = point.second.toString()
        val bundle = AdManager.config.application.packageName
        openUdidIdentify["bundle"] = bundle
        val ct = NetworkUtils.getCarrierInfo(AdManager.config.application)
        openUdidIdentify["ct"] = ct?.get(0) ?: ""
        val densityScale = AdManager.config.application.resources.displayMetrics.densityDpi
        openUdidIdentify["density"] = densityScale.toString()
        openUdidIdentify["isSupportDeeplink"] = "1"
        AndroidUtils.getGx4Value(AdManager.config.application)?.let {
            openUdidIdentify["gx4"] = it.encodeBase64Inverted()
        }
        AndroidUtils.getGx5Value(AdManager.config.application)?.let {
            openUdidIdentify["gx5"] = it.encodeBase64Inverted()
        }
        try {
            val brand = URLEncoder.encode(Build.BRAND, "UTF-8")
            openUdidIdentify["brand"] = brand
        } catch (e: Exception) {
        }
        try {
            // A null ANDROID_ID fails the non-null String declaration with an exception, and the
            // catch leaves "adid" out of the map. A brand that fails to encode is dropped the same
            // way.
            val adid: String = Settings.Secure.getString(AdManager.config.application.contentResolver,
                    Settings.Secure.ANDROID_ID)
            openUdidIdentify["adid"] = adid
        } catch (e: Exception) {
        }

        miToken?.let { miToken ->
            openUdidIdentify["miToken"] = miToken
        }

        openUdidIdentify
    }

    /**
     * Returns a new map on each call, so callers may modify it. For example, a network name of
     * "WiFi" becomes nt "1", and any unlisted name becomes "0". gx3 is added only when it is
     * non-empty.
     */
    fun getRequestParams(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        params.putAll(adCommonParams)
        val network = NetworkUtils.getNetworkTypeName(AdManager.config.application)
        val nt = when (network) {
            "2G" -> "2"
            "WiFi" -> "1"
            "3G" -> "3"
            "4G" -> "4"
            else -> "0"
        }
        params["nt"] = nt
        AndroidUtils.getGx3Value(AdManager.config.application)?.let {
            if (it.isNotEmpty()) {
                params["gx3"] = it.encodeBase64Inverted()
            }
        }
        params["gd_citycode"] = AdManager.config.cityCodeProvider.invoke()

        AdManager.config.gx1Provider.invoke()?.let {
            params["gx1"] = it.encodeBase64Inverted()
        }
        AdManager.config.gx2Provider.invoke()?.let {
            params["gx2"] = it.encodeBase64Inverted()
        }
        params["cookie"] = AdPreferences.cookie
        return params
    }

    /**
     * Computed once. Only on devices whose manufacturer equals the checked string does it query a
     * content provider and read "token" from the returned JSON. The client is released in finally,
     * and any exception leaves the value null.
     */
    private val miToken: String? by lazy {
        var miToken: String? = null
        if (Build.MANUFACTURER == "Xiaomi") {
            val cr = AdManager.config.application.contentResolver
            try {
                val mAnalyticsProvider = cr.acquireContentProviderClient(Uri.parse("content://com.miui.analytics.server.AnalyticsProvider"))
                try {
                    val bundle = mAnalyticsProvider?.call("getDeviceValidationToken", "", Bundle())
                    bundle?.getString("device_token_json")?.let {
                        val jasonObj = JSONObject(it)
                        miToken = jasonObj.optString("token", null)
                    }
                } catch (e: Exception) {
                } finally {
                    mAnalyticsProvider?.release()
                }
            } catch (localRemoteException: Exception) {
            }
        }

        miToken
    }

    /**
     * Replaces each prefix+key+postfix placeholder with its value, in map iteration order. With
     * prefix "{", postfix "}" and {"w" to "320"}, "a={w}" becomes "a=320". If either marker is
     * null, the input comes back as-is.
     */
    fun replaceKeys(prefix: String?, postfix: String?, keyMap: Map<String, String>, original: String): String {
        if (prefix != null && postfix != null) {
            var result = original
            keyMap.forEach {
                result = result.replace(prefix + it.key + postfix, it.value)
            }
            return result
        }
        return original
    }

    /**
     * Joins pairs as key=value with '&'. URLEncoder turns spaces into '+'. Because the catch sits
     * outside the loop, an encoding failure returns only the pairs built so far.
     */
    private fun Map<String, String>.toQueryString(encoding: String): String {
        val builder = StringBuilder()
        try {
            forEach {
                val key = URLEncoder.encode(it.key, encoding)
                val value = URLEncoder.encode(it.value, encoding)
                if (builder.isNotEmpty())
                    builder.append("&")
                builder.append(key)
                builder.append("=")
                builder.append(value)
            }
        } catch (e: Exception) {
        }
        return builder.toString()
    }

}

/**
 * Flips every bit of each UTF-8 byte (for example 0x41 becomes 0xBE), then Base64-encodes the
 * result. Base64.DEFAULT wraps long output and ends it with a newline, and values added to
 * getRequestParams are not URL-encoded here.
 */
private fun String.encodeBase64Inverted(): String {
    val bytes = toByteArray()
    val reverse = ByteArray(bytes.size) { index ->
        bytes[index].inv()
    }
    return Base64.encodeToString(reverse, Base64.DEFAULT)
}
