package com.dratetia.clshare.sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.clshare.api.ShareParams
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus
import com.dratetia.clshare.token.ExternalStorage
import com.dratetia.support.cldata.CLData
import com.dratetia.support.compat.file.FileShareHelper
import okhttp3.HttpUrl
import java.io.File

/**
 * One platform's share and sign-in. Results reach the listener on the main thread.
 */
abstract class ShareSdk(
    protected val activity: Activity,
    protected val listener: ShareCallback?,
    protected val params: ShareParams,
    protected val platform: Int
) {
    private val handler = Handler(Looper.getMainLooper())

    abstract fun shareDefault()

    abstract fun authorize()

    abstract fun share(data: ShareData)

    protected fun success(data: Bundle?) {
        handler.post { listener?.onSuccess(data) }
    }

    protected fun error(status: ShareStatus) {
        handler.post { listener?.onError(status.code, status.toString()) }
    }

    protected fun cancel() {
        handler.post { listener?.onCancel() }
    }

    /**
     * The share image: a resource id wins over the url, which may be http(s) (fetched from
     * duobao.server when that is set, as CLData does) or a local path.
     * Called off the main thread, since it may download.
     */
    protected fun loadBitmap(data: ShareData): Bitmap? {
        val url = data.imageUrl
        return when {
            data.imageResId > 0 -> BitmapFactory.decodeResource(activity.resources, data.imageResId)
            url.isNullOrEmpty() -> null
            url.startsWith("http") -> CLData.redirect(HttpUrl.get(url)).url().openStream().use { BitmapFactory.decodeStream(it) }
            else -> BitmapFactory.decodeFile(url)
        }
    }

    /**
     * Shares through the platform app's own ACTION_SEND: the text lines, and the image saved
     * under dratetia/clshare/. The app gives no result back, so opening it counts as success.
     */
    protected fun shareByIntent(packageName: String, data: ShareData) {
        try {
            val text = listOf(data.title, data.content, data.link).filter { !it.isNullOrEmpty() }
            val intent = Intent(Intent.ACTION_SEND).setPackage(packageName).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.joinToString("\n"))
            loadBitmap(data)?.let { bitmap ->
                val file = File(ExternalStorage.getDirectory(), "dratetia/clshare/${System.currentTimeMillis()}.png")
                file.parentFile?.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, FileShareHelper.getFileUri(activity, file))
            }
            if (intent.resolveActivity(activity.packageManager) == null) {
                error(ShareStatus.NoSdk)
                return
            }
            activity.startActivity(intent)
            success(null)
        } catch (e: Exception) {
            error(ShareStatus.ShareFailed)
        }
    }
}
