package com.tormeren.duobao.app

/**
 * App-wide constants.
 */
object AppDefine {
    /** Kuaishou content scene (position) id of the app: a placeholder, set for a release. */
    const val KS_ID = 90000001L
}
