package com.tormeren.duobao.common.share;

/**
 * The places a share can go, one per item of the share dialog.
 */
public enum EnumShareChannel {
    TYPE_WEIXIN,
    TYPE_WEIXIN_CIRCLE,
    TYPE_QQ,
    TYPE_QQ_ZONE,
    TYPE_SINA,
    TYPE_CHEYOU,
    TYPE_DOWNLOAD,
    TYPE_COPY_LINK,
    TYPE_SMS,
    TYPE_REFRESH,
    TYPE_FAVORITE
}
