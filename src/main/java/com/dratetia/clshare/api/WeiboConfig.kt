/*
 * Holds a Weibo channel id, secret and redirect URL, and compares configs by those three values.
 * Only id, redirect URL and name can be read from outside; the secret stays private.
 */
package com.dratetia.clshare.api

/**
 * The weibo SDK cofigure info
 */
class WeiboConfig {

    var channelId: String? = null
        private set

    private var channelSecret: String? = null

    var channelRedirectUrl: String? = null
        private set

    var channelName: String? = null
        private set

    constructor(channelId: String?, channelSecret: String?, channelRedirectUrl: String?) {
        this.channelId = channelId
        this.channelSecret = channelSecret
        this.channelRedirectUrl = channelRedirectUrl
    }

    override fun toString(): String {
        return "ConfigureWeibo(channelId=$channelId, channelSecret=$channelSecret, channelRedirecturl=$channelRedirectUrl)"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else (other is WeiboConfig
                && channelId == other.channelId
                && channelSecret == other.channelSecret
                && channelRedirectUrl == other.channelRedirectUrl)
    }

    /**
     * Folds the three hashes in order, multiplying by 31 at each step, which gives 961*h(id) +
     * 31*h(secret) + h(url), with a null counted as 0. channelName is left out, as it is in
     * equals.
     */
    override fun hashCode(): Int {
        var result = channelId?.hashCode() ?: 0
        val tempResult = result * 31
        result = tempResult + (channelSecret?.hashCode() ?: 0)
        val tempResult1 = result * 31
        result = tempResult1 + (channelRedirectUrl?.hashCode() ?: 0)
        return result
    }
}
