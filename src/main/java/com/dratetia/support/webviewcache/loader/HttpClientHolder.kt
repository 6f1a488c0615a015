/*
 * Builds an OkHttpClient with 20-second connect, read and write timeouts on the first call to
 * getHttpClient. Later calls reuse that instance.
 */
package com.dratetia.support.webviewcache.loader

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

internal object HttpClientHolder {

    fun getHttpClient(): OkHttpClient {

        ensureClient()

        return mClient
    }

    private lateinit var mClient: OkHttpClient

    private fun ensureClient() {
        if (!::mClient.isInitialized) {
            mClient = OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build()
        }
    }
}
