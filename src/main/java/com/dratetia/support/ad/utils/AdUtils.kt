package com.dratetia.support.ad.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper

private val handler by lazy { Handler(Looper.getMainLooper()) }

fun getMainHandler(): Handler = handler

/** Zone ids travel joined by dots. */
fun Array<String>.joinToDotString(): String = joinToString(".")

/** A comma list of ids, blanks dropped. */
fun String.splitToArray(): Array<String> =
    split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()

fun <T> Iterable<T>.joinToString(): String = joinToString(",")

/** True when the context is an activity (or wraps one) that is finishing or destroyed. */
fun Context.isActivityGone(): Boolean {
    var ctx: Context? = this
    while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
    return ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)
}
