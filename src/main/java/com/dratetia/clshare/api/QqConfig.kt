/*
 * Holds a QQ channel id and secret, both nullable, and compares two configs by that pair of
 * values.
 */
package com.dratetia.clshare.api

/**
 * The QQ SDK cofigure info
 */
class QqConfig {

    var channelId: String? = null
        private set

    private var channelSecret: String? = null

    constructor(channelId: String?, channelSecret: String?) {
        this.channelId = channelId
        this.channelSecret = channelSecret
    }

    override fun toString(): String {
        return "ConfigureQQ(channelId=$channelId, channelSecret=$channelSecret)"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else (other is QqConfig
                && channelId == other.channelId
                && channelSecret == other.channelSecret)
    }

    /**
     * Computes 31 * hash(channelId) + hash(channelSecret), counting a null as 0, so configs that
     * equals treats as equal get the same hash.
     */
    override fun hashCode(): Int {
        var result = channelId?.hashCode() ?: 0
        val tempResult = result * 31
        result = tempResult + (channelSecret?.hashCode() ?: 0)
        return result
    }
}
