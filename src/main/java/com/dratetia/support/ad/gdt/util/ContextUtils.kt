/*
 * Walk a Context's ContextWrapper chain to find the Activity behind it, or to tell whether that
 * Activity is finishing or destroyed. An Application ends either search.
 */
package com.dratetia.support.ad.gdt.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

fun Context.findActivity(): Activity? {
    if (this is Application) {
        return null
    }
    if (this is Activity) {
        return this
    }

    // Recurses into baseContext, so an Activity inside nested wrappers is still found.
    if (this is ContextWrapper) {
        return baseContext.findActivity()
    }

    return null
}

// A missing context counts as destroyed; an Application never is.
fun <T : Context> T?.isContextDestroyed(): Boolean {
    if (this is Application) {
        return false
    }

    if (this is Activity) {
        if (isFinishing) {
            return true
        }
        // isDestroyed exists only from API 17; below that a non-finishing Activity counts as
        // alive.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyed
        }
        return false
    }

    if (this is ContextWrapper) {
        return baseContext.isContextDestroyed()
    }

    if (this == null) {
        return true
    }

    return false
}
