/*
 * Wraps a DiskLruCache in which each key holds two values: index 0 is a text metadata record and
 * index 1 is the raw body. cacheToDisk writes the record as lines: status code, message, mime,
 * encoding, a header count, then one "name: value" line per header, followed by the body, and then
 * commits. getFromDiskCache reads those lines back in the same order, so the writer and reader
 * must change together. If open fails, or once the cache is closed, each method returns null or
 * does nothing. Exceptions are swallowed, so read failures become null and write failures remove
 * the key.
 */
package com.dratetia.support.webviewcache.loader

import com.dratetia.support.webviewcache.CacheResponse
import com.dratetia.support.webviewcache.HeaderUtils
import com.dratetia.support.webviewcache.loader.DiskLruCache

import java.io.BufferedInputStream
import java.io.File

import okhttp3.Headers

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

/**
 * 磁盘缓存
 */
internal class DiskCache(
    private val dir: File,
    private val appVersion: Int,
    private val cacheSize: Long
) {
    // 每个entry包含的值的个数：元数据和body
    private val ENTRY_COUNT = 2

    // 0 该entry对应的输入流在该文件中的数组下标，index 为 0 代表的是http的元数据
    private val valueIndex = 0

    // 1 该entry对应的输入流在该文件中的数组下标，index 为 1 代表的是http的body数据
    private val bodyIndex = 1

    // 数组下标起始值是0，所以 index 为 0 和 为 1 的东西都属于同一个entry。

    private lateinit var diskLruCache: DiskLruCache

    init {
        try {
            // A failure here leaves diskLruCache uninitialized, which the isInitialized checks in
            // every method guard against.
            diskLruCache = DiskLruCache.open(dir, appVersion, ENTRY_COUNT, cacheSize)
        } catch (throwable: Throwable) {

        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //// 读缓存相关

    /**
     * 读缓存
     */
    fun getFromDiskCache(key: String): CacheResponse? {
        var entry: DiskLruCache.Snapshot? = null
        try {
            if (!::diskLruCache.isInitialized || diskLruCache.isClosed) {
                return null
            }

            // A null snapshot means a miss, and the method goes on to return null.
            entry = diskLruCache.get(key)
            if (entry != null) {
                // 处理meta信息
                val meta = entry.getInputStream(valueIndex)
                val entryStream = Okio.buffer(Okio.source(meta))
                // Strict reads throw when a line has no terminating newline, so a truncated record
                // is caught and treated as a miss. Null fields were stored as "" and come back as
                // "" rather than null.
                val responseCode = entryStream.readUtf8LineStrict()
                val message = entryStream.readUtf8LineStrict()
                val mime = entryStream.readUtf8LineStrict()
                val encoding = entryStream.readUtf8LineStrict()
                // A non-numeric count throws here and also ends as a miss.
                val lineCount = entryStream.readUtf8LineStrict().toLong()
                val responseHeadersBuilder = Headers.Builder()
                for (i in 0L until lineCount) {
                    val line = entryStream.readUtf8LineStrict()
                    // Headers.Builder.add expects the "name: value" form that cacheToDisk writes.
                    if (line.isNotEmpty()) {
                        responseHeadersBuilder.add(line)
                    }
                }
                // Only the metadata stream is closed; the snapshot stays open because the returned
                // body stream reads from it.
                entryStream.close()
                val headers = HeaderUtils.toMap(responseHeadersBuilder.build())
                val bodyInputStream = entry.getInputStream(bodyIndex)
                if (bodyInputStream != null) {
                    // Cached responses are always marked not fresh.
                    return CacheResponse(
                        responseCode.toInt(), message, mime, encoding,
                        BufferedInputStream(bodyInputStream), headers, false
                    )
                }
            }
        } catch (throwable: Throwable) {

        }

        // Reached only when no response was returned, so the snapshot is released on misses and
        // failures.
        entry?.close()
        return null
    }

    /**
     * 获取缓存文件（body部分）
     */
    fun getBodyFromDiskCache(key: String): BufferedInputStream? {
        try {
            if (!::diskLruCache.isInitialized || diskLruCache.isClosed) {
                return null
            }

            val entry = diskLruCache.get(key)
            if (entry != null) {
                // Opens and closes the metadata stream without reading it, because only the body
                // is wanted here.
                entry.getInputStream(valueIndex)?.close()
                val bodyInputStream = entry.getInputStream(bodyIndex)
                if (bodyInputStream != null) {
                    return BufferedInputStream(bodyInputStream)
                }
            }
        } catch (throwable: Throwable) {

        }

        return null
    }
    /////////////////////////////////////////////////////////////////////////////////////////
    //// 写缓存相关

    /**
     * 写缓存
     */
    fun cacheToDisk(
        key: String,
        code: Int,
        message: String?,
        mime: String?,
        encoding: String?,
        responseHeaders: Map<String, String>,
        httpBodySource: BufferedSource
    ) {
        if (!::diskLruCache.isInitialized || diskLruCache.isClosed) {
            return
        }
        var metaSink: BufferedSink? = null
        var bodySink: BufferedSink? = null
        try {
            val editor = diskLruCache.edit(key)
            // Example record: code 200, message "OK", mime "text/html", no encoding and two
            // headers give the lines "200", "OK", "text/html", "", "2", then one line per header.
            val outputStream = Okio.buffer(Okio.sink(editor.newOutputStream(valueIndex)))
            metaSink = outputStream
            outputStream.writeUtf8(code.toString()).writeByte('\n'.toInt())
            outputStream.writeUtf8(message ?: "").writeByte('\n'.toInt())
            outputStream.writeUtf8(mime ?: "").writeByte('\n'.toInt())
            outputStream.writeUtf8(encoding ?: "").writeByte('\n'.toInt())
            outputStream.writeDecimalLong(responseHeaders.size.toLong()).writeByte('\n'.toInt())
            for (header in responseHeaders) {
                outputStream.writeUtf8(header.key).writeUtf8(": ").writeUtf8(header.value).writeByte('\n'.toInt())
            }
            outputStream.flush()
            // The metadata sink is closed before the body sink is opened, so only one value of the
            // editor is written at a time.
            outputStream.close()
            val bodyOutputStream = Okio.buffer(Okio.sink(editor.newOutputStream(bodyIndex)))
            bodySink = bodyOutputStream
            // writeAll reads the source until it is exhausted, so the whole body is consumed here.
            bodyOutputStream.writeAll(httpBodySource)
            bodyOutputStream.flush()
            bodyOutputStream.close()
            // The commit comes only after both values are written, so the entry is not committed
            // with only metadata.
            editor.commit()
        } catch (throwable: Throwable) {
            // On any failure, both sinks are closed and the key is removed; errors from this
            // cleanup are ignored.
            try {
                metaSink?.close()
            } catch (ignored: Throwable) {
            }
            try {
                bodySink?.close()
            } catch (ignored: Throwable) {
            }
            try {
                diskLruCache.remove(key)
            } catch (ignored: Throwable) {
            }
        }

    }

    /**
     * 关闭缓存
     */
    fun destroy() {
        // This does nothing if the cache never opened or is already closed.
        if (!::diskLruCache.isInitialized || diskLruCache.isClosed) {
            return
        }
        try {
            diskLruCache.close()
        } catch (throwable: Throwable) {

        }

    }

}
