package com.dratetia.clshare.api

import android.app.Activity
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.sdk.ShareSdk

/**
 * Callers use the shared instance. It holds one current SDK and listener, so each new share or
 * authorize call replaces the previous pair.
 */
abstract class ShareApi {

    companion object {
        /**
         * Created lazily once under a lock, so all threads and Java callers get the same
         * ShareApiImpl.
         */
        @JvmStatic
        val instance: ShareApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShareApiImpl() }
    }

    /**
     * 当前分享的SDK
     */
    abstract val currentSdk: ShareSdk?

    /**
     * Initialize params
     */
    abstract val config: ShareParams

    /**
     * 当前活动的分享回调
     */
    abstract val listener: ShareCallback?

    abstract fun init(config: ShareParams)

    /**
     * Share to a platform
     *
     * @param activity Caller Activity
     * @param platform The target platform
     * @param listener 分享监听回调
     */
    abstract fun share(activity: Activity?, platform: Int, listener: ShareCallback?)

    /**
     * 授权登录
     *
     * @param activity Caller Activity
     * @param platform The target platform
     * @param listener 授权监听回调
     */
    abstract fun authorize(activity: Activity?, platform: Int, listener: ShareCallback?)

    /**
     * Share data to a platform.
     *
     * @param activity Caller Activity
     * @param platform The target platform
     * @param shareData The data [ShareData] need to be shared.
     * @param listener 分享监听回调
     */
    abstract fun share(activity: Activity?, platform: Int, shareData: ShareData, listener: ShareCallback?)

    /**
     * Launch a wechat mini-program.
     *
     * @param activity Caller Activity
     * @param userName The username of mini-program
     * @param path The path of mini-program
     * @param miniprogramType version type of mini program
     * @param wechatProgramListener Listener [ShareCallback].
     */
    abstract fun launchWechatProgram(
        activity: Activity, userName: String,
        path: String, miniprogramType: Int, wechatProgramListener: ShareCallback
    )

    /**
     * Reset the instance.
     */
    abstract fun reset()
}
