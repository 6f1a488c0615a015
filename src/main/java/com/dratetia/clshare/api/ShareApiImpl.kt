/*
 * Implements ShareApi as one shared instance. init stores the ShareParams and clears the share
 * cache directory. Each share, authorize or mini-program launch builds a new platform SDK from the
 * platform code and keeps it, with its callback, as the current request. share and authorize first
 * run SdkResolver's checks and stop if any check yields null. config throws until init has run, so
 * init must come before every request.
 */
package com.dratetia.clshare.api

import android.app.Activity
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus
import com.dratetia.clshare.sdk.QqSdk
import com.dratetia.clshare.sdk.ShareSdk
import com.dratetia.clshare.sdk.WechatSdk
import com.dratetia.clshare.sdk.WeiboSdk
import com.dratetia.clshare.token.ExternalStorage
import com.dratetia.clshare.token.FileUtils
import com.dratetia.clshare.token.SdkResolver
import java.io.File

internal class ShareApiImpl : ShareApi() {

    /**
     * 自定义SDK 初始化参数
     */
    private var shareParams: ShareParams? = null


    private var shareListener: ShareCallback? = null
    private var shareSdk: ShareSdk? = null

    private val handler = Handler(Looper.getMainLooper())

    override val currentSdk: ShareSdk?
        get() = shareSdk

    /**
     * Throws until init has set shareParams, and each request reads config first.
     */
    override val config: ShareParams
        get() = shareParams ?: throw Exception("未初始化SDK")

    override val listener: ShareCallback?
        get() = shareListener

    override fun init(config: ShareParams) {
        this.shareParams = config
        // Every init deletes the dratetia/clshare directory on external storage, discarding files
        // left by earlier shares.
        clearCacheDir()
    }

    override fun share(activity: Activity?, platform: Int, listener: ShareCallback?) {
        // The chain stops at the first step that yields null. When that happens the request ends
        // at once, and the previous SDK and listener stay in place.
        if (SdkResolver(config, listener).forActivity(activity)?.ofType(platform) == null) {
            return
        }

        // Clears anything queued on the main-thread handler before this request replaces the
        // current SDK and listener.
        handler.removeCallbacksAndMessages(null)
        this.shareListener = listener
        // A null activity leaves no current SDK, so the safe call below does nothing.
        shareSdk = if (activity != null) createSdk(activity, platform, listener, config) else null
        shareSdk?.shareDefault()
    }

    override fun authorize(activity: Activity?, platform: Int, listener: ShareCallback?) {
        if (SdkResolver(config, listener)
                .forActivity(activity)?.ofType(platform) == null) {
            return
        }

        handler.removeCallbacksAndMessages(null)
        this.shareListener = listener
        shareSdk = if (activity != null) createSdk(activity, platform, listener, config) else null
        shareSdk?.authorize()
    }

    override fun share(activity: Activity?, platform: Int, shareData: ShareData, listener: ShareCallback?) {

        if (SdkResolver(config, listener)
                .forActivity(activity)?.ofType(platform)
                ?.forData(shareData) == null) {
            return
        }

        handler.removeCallbacksAndMessages(null)
        this.shareListener = listener
        shareSdk = if (activity != null) createSdk(activity, platform, listener, config) else null

        if (shareSdk != null) {
            // The share runs on the AsyncTask pool, off the main thread. The SDK is captured
            // first, so a later request or reset does not change which one shares.
            val sdk = shareSdk
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                sdk?.share(shareData)
            }
        }
    }

    override fun launchWechatProgram(activity: Activity, userName: String, path: String, miniprogramType: Int, wechatProgramListener: ShareCallback) {
        // Platform code 4 makes createSdk return a WechatSdk. Unlike the other requests, this path
        // skips SdkResolver and does not update shareListener.
        shareSdk = createSdk(activity, 4, wechatProgramListener, config)
        (shareSdk as? WechatSdk)?.launchProgram(userName, path, miniprogramType)
    }

    /**
     * Maps platform codes to SDKs: 1 and 32 to QqSdk, 2 to WeiboSdk, and 4, 8 and 16 to WechatSdk,
     * passing the code on to the SDK. Any other code, such as 64, reports NoSdk (1016) to the
     * listener if one is given and returns null.
     */
    fun createSdk(
            activity: Activity, platform: Int, listener: ShareCallback?, configure: ShareParams
    ): ShareSdk? {
        when (platform) {
            1, 32 -> return QqSdk(activity, listener, configure, platform)
            2 -> return WeiboSdk(activity, listener, configure, platform)

            4, 8, 16 -> return WechatSdk(activity, listener, configure, platform)
        }

        if (null != listener) {
            listener.onError(ShareStatus.NoSdk.code, ShareStatus.NoSdk.toString())
        }

        return null
    }

    /**
     * Reset the instance.
     */
    override fun reset() {
        // shareParams is kept, so config stays usable after a reset without calling init again.
        shareSdk = null
        shareListener = null
    }

    /**
     * clear the image cache directory.
     */
    private fun clearCacheDir() {
        // The directory is deleted only if it exists, so a first init with no cache does nothing
        // here.
        if (FileUtils.exists(ExternalStorage.getDirectory().toString() + "/dratetia/clshare/")) {
            FileUtils.delete(File(ExternalStorage.getDirectory().toString() + "/dratetia/clshare/"))
        }
    }
}
