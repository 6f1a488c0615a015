package com.dratetia.clshare.token

import android.app.Activity
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.clshare.api.ShareParams
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus
import java.io.File

/**
 * Checks a request step by step; each step returns null after reporting its ShareStatus to the
 * listener, so a chain ends at the first failure.
 */
internal class SdkResolver(private val params: ShareParams, private val listener: ShareCallback?) {

    private var type = 0

    private fun fail(status: ShareStatus): SdkResolver? {
        listener?.onError(status.code, status.toString())
        return null
    }

    fun forActivity(activity: Activity?): SdkResolver? =
        if (activity == null) fail(ShareStatus.NullActivity) else this

    /**
     * The platform must have been configured through ShareParams.
     */
    fun ofType(type: Int): SdkResolver? {
        this.type = type
        return if (params.hasContent(type)) this else fail(ShareStatus.NotInitialized)
    }

    fun forData(data: ShareData): SdkResolver? {
        val image = data.imageUrl
        val hasImage = data.imageResId > 0 || !image.isNullOrEmpty()
        return when {
            !hasImage && data.title.isNullOrEmpty() && data.content.isNullOrEmpty()
                    && data.link.isNullOrEmpty() -> fail(ShareStatus.NoShareContent)
            // A resource id wins over the url, so only a used local path must exist.
            data.imageResId <= 0 && !image.isNullOrEmpty() && !image.startsWith("http")
                    && !File(image).exists() -> fail(ShareStatus.ImageNotFound)
            (type == 1 || type == 32) && !hasImage && data.link.isNullOrEmpty() ->
                fail(ShareStatus.QqPlainTextUnsupported)
            else -> this
        }
    }
}
