/*
 * Captures a view into a bitmap, writes it as a JPEG cache file on the serial executor, and keeps
 * that file in a shared field. Later, uploadSplash reads the file on the same executor and uploads
 * its bytes. If the server answers with code 0 and data, the callback reports the ad URL, the
 * click URL and the returned temp path. Because both steps share one serial executor, a save
 * queued before an upload finishes before that upload reads the file.
 */
package com.dratetia.support.ad.utils

import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Log
import android.view.View
import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.api.CLAdApi
import com.dratetia.support.ad.api.CLAdUploadApi
import com.dratetia.support.ad.model.UploadResult
import com.dratetia.support.cldata.CLData
import com.dratetia.support.clutils.utils.AndroidUtils
import com.dratetia.support.clutils.utils.AppStateUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 开屏快照工具类
 *
 */
object SplashScreenshotHelper {
    /**
     * Written by the background save task and read by the upload task, so the field is volatile to
     * make the latest write visible.
     */
    @Volatile
    private var screenshotFile: File? = null

    fun saveScreenshot(view: View, quality: Int?) {
        if (AppStateUtils.isAppBackground(view.context)) {
            return
        }
        // A missing quality or one below 1 skips the capture entirely.
        if (null == quality || quality < 1) {
            return
        }
        val bitmap = captureView(view)
        if (null != bitmap) {
            // The bitmap is captured on the calling thread, and only compression and file writing
            // run on the executor.
            AsyncTask.SERIAL_EXECUTOR.execute(
                SaveBitmapTask(bitmap, quality)
            )
        }
    }

    fun uploadSplash(adUrl: String?, clickUrl: String?) {
        AsyncTask.SERIAL_EXECUTOR.execute { uploadScreenshot(adUrl, clickUrl) }
    }

    private fun uploadScreenshot(adUrl: String?, clickUrl: String?) {
        // Nothing is uploaded until a save has succeeded.
        val file = screenshotFile ?: return
        val bytes = try {
            file.readBytes()
        } catch (e: IOException) {
            // A read failure silently drops this upload.
            return
        }
        val apiUpLoadImg = CLData.create(CLAdUploadApi::class.java)
        val body =
            RequestBody.create(MediaType.parse("multipart/form-data"), bytes)
        val call = apiUpLoadImg.upload3(5, body)
        // Asynchronous. Reporting happens only inside the callback after a successful upload.
        call.enqueue(UploadScreenshotCallback(adUrl, clickUrl))
    }

    private fun reportAdInfo(adUrl: String?, clickUrl: String?, filePath: String?) {
        // A missing or blank server path means there is nothing to report.
        if (null == filePath || filePath.isBlank()) {
            return
        }

        val api = CLData.create(
            CLAdApi::class.java
        )

        // The system user agent of the configured application is sent as the first argument of the
        // report.
        val clADHost = AndroidUtils.getSystemUserAgent(AdManager.getConfig().application)
        val call = api.reportAd(
            clADHost,
            AdRequestParams.getRequestParams(),
            adUrl,
            clickUrl,
            filePath
        )
        call.enqueue(UploadUrlCallback())
    }

    class UploadUrlCallback : Callback<String> {
        override fun onResponse(call: Call<String>, http: Response<String>) {
            Log.e("","uploadUrlSuccess")
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
        }
    }

    class UploadScreenshotCallback(private val adUrl: String?, private val clickUrl: String?) :
            Callback<UploadResult> {
        override fun onResponse(call: Call<UploadResult>, http: Response<UploadResult>) {
            if (http.isSuccessful) {
                val uploadBean = http.body()
                // Reporting needs all of these: an HTTP success, a parsed body, code 0 and
                // non-null data.
                if (null != uploadBean && 0 == uploadBean.code) {
                    if (null != uploadBean.data) {
                        reportAdInfo(adUrl, clickUrl, uploadBean.data.temp)
                    }
                }
            }
        }

        override fun onFailure(call: Call<UploadResult>, t: Throwable) {

        }
    }

    private fun captureView(mediaView: View): Bitmap? {
        return ViewScreenshot.capture(mediaView)
    }

    private class SaveBitmapTask(val bitmap: Bitmap, val quality: Int) : Runnable {
        override fun run() {
            // Replaces any earlier file. A failed write stores null, so a later upload does
            // nothing.
            screenshotFile = writeBitmapToFile(bitmap, quality)
        }
    }

    private fun writeBitmapToFile(bitmap: Bitmap?, quality: Int): File? {
        val imageFile: File? = null
        val directory = StorageUtils.getCacheDirectory(AdManager.getConfig().application)
        // The fixed name means every save overwrites the same cache file.
        val file = File(directory, "splash_temp.jpg")
        try {
            val fos = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            fos.flush()
            fos.close()
            return file
        } catch (e: IOException) {
        }
        return imageFile
    }

    fun checkScreenshot() {
        val file = screenshotFile
    }
}
