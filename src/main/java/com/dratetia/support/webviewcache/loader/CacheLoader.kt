/*
 * Serves a CacheRequest from a disk cache in the app's cache directory, and on a miss by a
 * blocking GET through the shared OkHttp client. A network reply with code 200 or 304 is written
 * to disk in full. Its body is then reopened from the disk entry, so a network-sourced
 * CacheResponse reads from the cache file rather than the socket. Any other status, an exception
 * or a failed disk read-back yields null. Once the disk cache reports closed, load returns null
 * even when the network succeeds, because bodies are only read back from disk.
 */
package com.dratetia.support.webviewcache.loader

import android.content.Context

import com.dratetia.support.webviewcache.CacheRequest
import com.dratetia.support.webviewcache.CacheResponse
import com.dratetia.support.webviewcache.HeaderUtils

import java.io.File

import okhttp3.Request
import okhttp3.Response

/**
 * 一个加载器，负责加载实际的资源，加载过程被抽象了，可以定制
 */
class CacheLoader(context: Context) : Loader {

    private val appVersion = 1
    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes, the size limit passed to DiskCache.
     */
    private val maxCacheSize = 150 * 1024 * 1024L
    private val l2Cache: DiskCache

    init {
        l2Cache = DiskCache(File(context.cacheDir, "clwebviewcache"), appVersion, maxCacheSize)
    }

    /**
     * 加载缓存
     */
    override fun load(request: CacheRequest): CacheResponse? =
            l2Cache.getFromDiskCache(request.key) ?: fetchFromNetwork(request)

    /**
     * After this, DiskCache skips reads and writes because its cache reports closed.
     */
    override fun clear() {
        l2Cache.destroy()
    }

    ///////////////////////////////////////////////////////////////////////////
    /// 读网络
    private fun fetchFromNetwork(request: CacheRequest): CacheResponse? {
        val client = HttpClientHolder.getHttpClient()
        val reqBuilder = Request.Builder()
        // The match is exact and case-sensitive, so only a key spelled "User-Agent" stops
        // request.userAgent from being added.
        var hasUA = false
        if (request.headers.isNotEmpty()) {
            for (header in request.headers) {
                if ("User-Agent" == header.key) {
                    hasUA = true
                }
                // Removing before adding leaves one value per key in the builder.
                reqBuilder.removeHeader(header.key)
                reqBuilder.addHeader(header.key, header.value)
            }
        }
        if (!hasUA) {
            reqBuilder.addHeader("User-Agent", request.userAgent)
        }
        val build = reqBuilder.url(request.url).get().build()
        try {
            val call = client.newCall(build)
            val response = call.execute()
            // Both codes go to buildResponse, and a 304 is cached like a 200 but flagged not
            // fresh.
            if (response.code() == 200 || response.code() == 304) { //  TODO 关于http的定义，这里需要再详细研究一下
                return buildResponse(request.key, response)
            }
            // Other status codes release the response, and the method falls through to null.
            response.close()
        } catch (throwable: Throwable) {

        }

        return null
    }

    private fun buildResponse(cacheKey: String, response: Response): CacheResponse? {
        val code = response.code()
        val message = response.message()
        // Only a 304 gives false; a 200 gives true.
        val isFresh = code != 304
        val responseBody = response.body()
        if (responseBody != null) {
            val mediaType = responseBody.contentType()
            var mime = mediaType?.subtype()
            // For the content type "text/html; charset=utf-8", mime becomes "text/html". With no
            // content type, mime stays null.
            if (mime.isNullOrEmpty()) mime = mediaType?.type() else mime = "${mediaType?.type()}/${mediaType?.subtype()}"
            // For the same example this gives "UTF-8". Without a charset parameter it is null.
            val encoding = mediaType?.charset()?.toString()
            val headers = HeaderUtils.toMap(response.headers())
            // Drains the whole body into the disk entry; a write failure removes the key instead
            // of throwing.
            l2Cache.cacheToDisk(cacheKey, code, message, mime, encoding, headers, responseBody.source())
            // body 已经读完，可以直接关闭
            HeaderUtils.closeQuietly(responseBody)
            // Reads the body back from the entry just committed. If the write failed, this is null
            // and so is the result.
            val bodyInputStream = l2Cache.getBodyFromDiskCache(cacheKey)
            if (bodyInputStream != null) {
                return CacheResponse(code, message, mime, encoding, bodyInputStream, headers, isFresh)
            }
        }
        return null
    }
}
