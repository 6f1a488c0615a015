/*
 * Forwards messages to android.util.Log at info, debug or error level with an empty tag, but only
 * while AdManager.isEnabled() is true; otherwise each call does nothing.
 */
package com.dratetia.support.ad.utils

import android.util.Log
import com.dratetia.support.ad.AdManager

object LogUtil {

    fun info (message :String, tr: Throwable? = null) {
        if (AdManager.isEnabled()) {
            Log.i("", message, tr)
        }
    }
    fun debug (message :String, tr: Throwable? = null) {
        if (AdManager.isEnabled()) {
            Log.d("", message, tr)
        }
    }
    fun error (message :String, tr: Throwable? = null) {
        if (AdManager.isEnabled()) {
            Log.e("", message, tr)
        }
    }

}
