package com.dratetia.clshare.api

/**
 * The WeChat SDK cofigure info
 */
class WechatConfig(val channelId: String, val channelSecret: String)
