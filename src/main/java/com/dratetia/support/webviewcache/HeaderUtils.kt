package com.dratetia.support.webviewcache

import java.io.Closeable

import okhttp3.Headers

object HeaderUtils {

    /**
     * One value per name; a repeated name keeps its last value.
     */
    @JvmStatic
    fun toMap(headers: Headers): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (i in 0 until headers.size()) {
            map[headers.name(i)] = headers.value(i)
        }
        return map
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
