/*
 * Passes every request on unchanged, but first calls ThreadHelper.runBackgroundTask when the
 * encoded path contains api_v2/logout.
 */
package com.tormeren.duobao.api.interceptor

import com.tormeren.duobao.utils.ThreadHelper
import okhttp3.Interceptor
import okhttp3.Response

class LogoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val path = chain.request().url().encodedPath()
        if (path.contains("api_v2/logout")) {
            ThreadHelper.runBackgroundTask()
        }
        return chain.proceed(chain.request())
    }
}
