package com.dratetia.clshare.sdk

import android.app.Activity
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.clshare.api.ShareParams
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus

/**
 * QQ (1) and Qzone (32), through the QQ apps' share intents; sign-in needs the QQ SDK, which is
 * not here.
 */
class QqSdk(activity: Activity, listener: ShareCallback?, params: ShareParams, platform: Int) :
    ShareSdk(activity, listener, params, platform) {

    override fun shareDefault() = error(ShareStatus.NoSdk)

    override fun authorize() = error(ShareStatus.NoSdk)

    override fun share(data: ShareData) =
        shareByIntent(if (platform == 32) "com.qzone" else "com.tencent.mobileqq", data)
}
