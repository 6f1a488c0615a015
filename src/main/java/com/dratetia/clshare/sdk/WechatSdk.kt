package com.dratetia.clshare.sdk

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.dratetia.clshare.api.ShareCallback
import com.dratetia.clshare.api.ShareParams
import com.dratetia.clshare.result.ShareData
import com.dratetia.clshare.result.ShareStatus
import com.dratetia.clshare.token.TokenStore
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import java.net.URL

/**
 * WeChat (4 friends, 8 Moments, 16 favourites) on the WeChat open SDK. WeChat answers through
 * [WechatCallback], which hands the response to [onResp].
 */
class WechatSdk(activity: Activity, listener: ShareCallback?, params: ShareParams, platform: Int) :
    ShareSdk(activity, listener, params, platform) {

    private val appId = params.wechatConfig.channelId
    private val api: IWXAPI = WXAPIFactory.createWXAPI(activity, appId, false).also { it.registerApp(appId) }

    /**
     * Set by shareDefault: the sign-in code is traded for the access token before the listener
     * hears of it.
     */
    private var wantToken = false

    /**
     * Sign-in: the listener's Bundle carries WeChat's "code".
     */
    override fun authorize() = sendAuth(false)

    /**
     * Sign-in that ends with the token: the Bundle carries access_token, openid, unionid and the
     * other fields of WeChat's token answer.
     */
    override fun shareDefault() = sendAuth(true)

    private fun sendAuth(token: Boolean) {
        if (!api.isWXAppInstalled) {
            error(ShareStatus.WechatNotInstalled)
            return
        }
        wantToken = token
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "clshare"
        if (!api.sendReq(req)) error(ShareStatus.ShareFailed)
    }

    override fun share(data: ShareData) {
        if (!api.isWXAppInstalled) {
            error(ShareStatus.WechatNotInstalled)
            return
        }
        val bitmap = try {
            loadBitmap(data)
        } catch (e: Exception) {
            null
        }
        val media = when {
            data.isMiniProgram -> WXMiniProgramObject().apply {
                webpageUrl = data.link
                userName = data.miniProgramId
                path = data.miniProgramPath
            }
            !data.link.isNullOrEmpty() -> WXWebpageObject(data.link)
            bitmap != null -> WXImageObject(bitmap)
            else -> WXTextObject(data.content ?: data.title)
        }
        val message = WXMediaMessage(media)
        message.title = data.title
        message.description = data.content
        if (bitmap != null) message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true))
        val req = SendMessageToWX.Req()
        req.transaction = "share" + System.currentTimeMillis()
        req.message = message
        req.scene = when (platform) {
            8 -> SendMessageToWX.Req.WXSceneTimeline
            16 -> SendMessageToWX.Req.WXSceneFavorite
            else -> SendMessageToWX.Req.WXSceneSession
        }
        if (!api.sendReq(req)) error(ShareStatus.ShareFailed)
    }

    fun launchProgram(userName: String, path: String, type: Int) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = type
        if (!api.sendReq(req)) error(ShareStatus.ShareFailed)
    }

    /**
     * WeChat's answer to the last request.
     */
    fun onResp(resp: BaseResp) {
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> when {
                resp is SendAuth.Resp && wantToken -> Thread { fetchToken(resp.code) }.start()
                resp is SendAuth.Resp -> success(Bundle().apply {
                    putString("code", resp.code)
                    putString("state", resp.state)
                })
                resp is WXLaunchMiniProgram.Resp -> success(Bundle().apply { putString("extMsg", resp.extMsg) })
                else -> success(null)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> cancel()
            BaseResp.ErrCode.ERR_AUTH_DENIED -> error(ShareStatus.WechatRejected)
            else -> error(ShareStatus.ShareFailed)
        }
    }

    /**
     * Trades the code for the token at WeChat's API (or at the duobao.server host when that
     * property is set) and keeps the token JSON in TokenStore.
     */
    private fun fetchToken(code: String?) {
        try {
            val host = System.getProperty("duobao.server") ?: "https://api.weixin.qq.com"
            val url = "$host/sns/oauth2/access_token?appid=" + Uri.encode(appId) +
                    "&secret=" + Uri.encode(params.wechatConfig.channelSecret) +
                    "&code=" + Uri.encode(code) + "&grant_type=authorization_code"
            val json = URL(url).readText()
            val token = JSONObject(json)
            if (token.optString("access_token").isEmpty()) {
                error(ShareStatus.InvalidToken)
                return
            }
            TokenStore.saveToken(activity, platform, json)
            val bundle = Bundle()
            for (key in token.keys()) bundle.putString(key, token.optString(key))
            success(bundle)
        } catch (e: Exception) {
            error(ShareStatus.ShareFailed)
        }
    }
}
