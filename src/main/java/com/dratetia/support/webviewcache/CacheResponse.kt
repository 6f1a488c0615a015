package com.dratetia.support.webviewcache

import java.io.InputStream

/**
 * A loaded resource, in the parts a WebResourceResponse takes. isFresh is false when it was served
 * from disk or revalidated (304).
 */
class CacheResponse(
    val code: Int,
    val message: String?,
    val mime: String?,
    val encoding: String?,
    val body: InputStream,
    val headers: Map<String, String>,
    val isFresh: Boolean
)
