/*
 * Saves a token JSON string in private SharedPreferences, one file for the QQ codes and another
 * for the WeChat codes. The key is always tokenJson, so a new save overwrites the old value.
 */
package com.dratetia.clshare.token

import android.content.Context
import com.dratetia.clshare.api.ShareApi

internal object TokenStore {

    private val PREFERENCE_NAMES = arrayOf("clshare_qq_sdk_android", "clshare_wechat_sdk_android")

    /**
     * Falls back to the context from the initialized ShareParams, which throws if init has not
     * run.
     */
    private fun resolveContext(context: Context?) = context ?: ShareApi.instance.config.context

    /**
     * 保存token
     */
    fun saveToken(context: Context, type: Int, tokenJson: String) {
        val context = resolveContext(context)
        // These codes match createSdk's mapping. Weibo (2) and any other code save nothing.
        when (type) {
            1, 32 -> {
                val qqTokenSdkPreferences = context.getSharedPreferences(PREFERENCE_NAMES[0], Context.MODE_PRIVATE)
                // apply writes in the background without reporting failure, so a read right after
                // sees the new value in memory.
                qqTokenSdkPreferences.edit().also {
                    it.putString("tokenJson", tokenJson)
                }.apply()
            }

            4, 8, 16 -> {
                val wxTokenSdkPreferences = context.getSharedPreferences(PREFERENCE_NAMES[1], Context.MODE_PRIVATE)
                wxTokenSdkPreferences.edit().also {
                    it.putString("tokenJson", tokenJson)
                }.apply()
            }
        }
    }
}
