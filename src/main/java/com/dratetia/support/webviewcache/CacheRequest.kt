package com.dratetia.support.webviewcache

import java.security.MessageDigest

/**
 * One WebView resource request; key names its cache entry (MD5 hex of the URL).
 */
class CacheRequest(val url: String, val userAgent: String, val headers: Map<String, String>) {
    val key: String = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
