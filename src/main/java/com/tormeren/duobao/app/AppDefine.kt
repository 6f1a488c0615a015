package com.tormeren.duobao.app

/**
 * App-wide constants.
 */
object AppDefine {
    /** Kuaishou content scene (position) id of the app. */
    const val KS_ID = 0L
}
