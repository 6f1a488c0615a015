package com.dratetia.clshare.sdk

import android.app.Activity
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.clshare.api.ShareParams
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus

/**
 * Weibo (2), through the Weibo app's share intent; sign-in needs the Weibo SDK, which is not here.
 */
class WeiboSdk(activity: Activity, listener: ShareCallback?, params: ShareParams, platform: Int) :
    ShareSdk(activity, listener, params, platform) {

    override fun shareDefault() = error(ShareStatus.NoSdk)

    override fun authorize() = error(ShareStatus.NoSdk)

    override fun share(data: ShareData) = shareByIntent("com.sina.weibo", data)
}
