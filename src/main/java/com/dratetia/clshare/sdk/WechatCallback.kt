package com.dratetia.clshare.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dratetia.clshare.api.ShareApi
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Base of the app's wxapi.WXEntryActivity, the screen WeChat opens with its answers: responses
 * go to the current [WechatSdk], requests to [onReq].
 */
open class WechatCallback : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, ShareApi.instance.config.wechatConfig?.channelId, false)
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        (ShareApi.instance.currentSdk as? WechatSdk)?.onResp(resp)
        finish()
    }
}
