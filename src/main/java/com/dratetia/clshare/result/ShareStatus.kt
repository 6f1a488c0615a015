/*
 * Lists fixed share outcomes as singleton objects. Each has a numeric code for callbacks and a
 * message that toString returns.
 */
package com.dratetia.clshare.result

/**
 * 分享状态
 *
 */
sealed class ShareStatus(val code: Int, private val message: String) {

    object NotInitialized : ShareStatus(1001, "没有初始化")
    object InvalidToken : ShareStatus(1002, "无效的token")
    object NoShareContent : ShareStatus(1003, "没有任何分享内容")
    object ImageNotFound : ShareStatus(1004, "分享的图片不存在")

    object WechatNotInstalled : ShareStatus(1005, "未安装微信")
    object WechatRejected : ShareStatus(1006, "微信分享拒绝")

    object QqPlainTextUnsupported : ShareStatus(1009, "QQ分享不支持纯文字")

    object NullActivity : ShareStatus(1013, "传入Activity不可为空")

    /**
     * ShareFailed has code 0, while every other status here uses a code between 1001 and 1016.
     */
    object ShareFailed : ShareStatus(0, "分享失败")

    object NoSdk : ShareStatus(1016, "无对应SDK")

    override fun toString(): String {
        return message
    }
}
