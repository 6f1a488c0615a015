package com.dratetia.support.ad.utils.screenDetector

/** Told when a view comes on screen and when it leaves. */
interface OnScreenListener {
    fun onScreenEnter()

    fun onScreenExit()
}

typealias VisibilityListener = OnScreenListener
