/*
 * Downloads an image with OkHttp on a pooled background thread. It hands the decoded bitmap, plus
 * a value cut from the Set-Cookie header, to a callback on the main thread. A failure at any step,
 * including a missing header, posts (null, null) instead.
 */
package com.tormeren.duobao.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class BitmapDownloader {

    /**
     * Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .build()

    fun loadBitmap(url: String, success: (Bitmap?, String?) -> Unit) {
        // The blocking execute() call runs on the shared AsyncTask pool, not on the caller's
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            fetchBitmap(url, success)
        }
    }

    private fun fetchBitmap(url: String, callback: (Bitmap?, String?) -> Unit) {
        val mainHandler = Handler(Looper.getMainLooper())
        var response: Response? = null
        try {
            val request: Request = Request.Builder().url(url).build()
            val execute: Response = client.newCall(request).execute()
            response = execute

            val session = execute.headers().values("Set-Cookie")[0]
            // Takes the first Set-Cookie value from index 10 up to its first ';'. A value too
            // short or with no ';' throws and ends in the catch.
            val spnCookie = session.substring(10, session.indexOf(";"))

            if (execute.isSuccessful) {
                val bytes = execute.body()?.bytes()
                if (bytes != null) {
                    mainHandler.post {
                        // decodeByteArray returns null for bytes it cannot decode, so the callback
                        // can get a null bitmap with a non-null cookie.
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        callback(bitmap, spnCookie)
                    }
                } else {
                    mainHandler.post { callback(null, null) }
                }
            } else {
                mainHandler.post { callback(null, null) }
            }
        } catch (e: Exception) {
            mainHandler.post { callback(null, null) }
        } finally {
            // The body bytes were already read into memory, so closing here does not affect the
            // posted lambdas.
            response?.close()
        }
    }
}
