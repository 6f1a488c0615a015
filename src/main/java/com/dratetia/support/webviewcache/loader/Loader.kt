package com.dratetia.support.webviewcache.loader

import com.dratetia.support.webviewcache.CacheRequest
import com.dratetia.support.webviewcache.CacheResponse

interface Loader {
    /**
     * The resource for the request, or null when it cannot be had.
     */
    fun load(request: CacheRequest): CacheResponse?

    fun clear()
}
