package com.dratetia.support.ad.utils

import android.content.Context
import com.dratetia.support.ad.AdManager

/** The ad server's cookie, kept between runs and sent back with each request. */
object AdPreferences {
    private val prefs by lazy {
        AdManager.getConfig().context.getSharedPreferences("clad_preferences", Context.MODE_PRIVATE)
    }

    var cookie: String
        get() = prefs.getString("cookie", "") ?: ""
        set(value) = prefs.edit().putString("cookie", value).apply()
}
