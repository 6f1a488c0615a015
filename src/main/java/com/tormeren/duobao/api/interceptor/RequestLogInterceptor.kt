/*
 * Records recent OkHttp exchanges as text in a shared ring of ten StringBuilders, with each slot
 * chosen from an atomic counter. Hosts that begin with any prefix given to addHostFilters pass
 * through unrecorded. The call proceeds first and the text is written afterwards, and any logging
 * exception is swallowed so the response is still returned.
 */
package com.tormeren.duobao.api.interceptor

import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 将最近的请求和响应记录到环形缓冲区中，命中过滤列表的 host 不记录
 */
class RequestLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response {
        chain?.let {
            val host = it.request().url().host()
            var exist = false
            hostFilters.forEach { filter ->
                if (host.startsWith(filter)) {
                    exist = true
                    return@forEach
                }
            }
            val response = it.proceed(it.request())
            try {
                val request = response.request()
                if (!exist) {
                    // Counter 23 selects slot 23 % 10 = 3, overwriting the entry held there.
                    val builder = buffers[index.getAndIncrement() % bufferCount]
                    // Locking the builder keeps two calls that land on the same slot from
                    // interleaving their text.
                    synchronized(builder) {
                    builder.setLength(0)
                    val body = request.body()
                    // With no request body, as in a GET, or with one of 200 KiB or more, the
                    // request part is left out; an unknown length of -1 still passes.
                    if (body != null && body.contentLength() < 200 * 1024) {
                        builder.append(request.toString()).append("\n").append("Headers:\n")
                            .append(request.headers().toString()).append("\n")
                    }

                    val responseBody = response.body()
                    if (responseBody != null) {
                        val source = responseBody.source()
                        // Buffers the whole response body, and reading a clone leaves those bytes
                        // for the caller.
                        source.request(Long.MAX_VALUE)
                        builder.append(response.toString()).append("\n").append("Headers:\n")
                            .append(response.headers().toString())
                            .append("\n").append("Content:\n")
                            .append(source.buffer().clone().readString(Charset.forName("UTF-8")))
                            .append("\n---------------------------------------------\n\n")
                    }
                    }
                }
            } catch (e: Exception) {

            }

            return response
        }
        return Response.Builder().build()
    }

    companion object {
        @Volatile
        private var bufferCount = 10

        private val index by lazy { AtomicInteger(0) }

        private val buffers = Array(10) { StringBuilder() }

        private val hostFilters: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic
        fun addHostFilters(filters: List<String>) {
            hostFilters.addAll(filters)
        }

        @JvmStatic
        fun getLogBuffers(): Array<StringBuilder> = buffers

    }
}
