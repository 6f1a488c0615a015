/*
 * Gives every AdStateListener callback an empty body so subclasses override only what they need;
 * AdRotationView also calls onDefaultViewShow when a default view appears.
 */
package com.dratetia.support.ad.view

import com.dratetia.support.ad.data.AdData

/**
 * 提供空实现，方便使用
 */
open class SimpleAdStateListener : AdStateListener {
    override fun onAdStart() {
    }

    override fun onAdShow(data: AdData) {
    }

    override fun onAdEmpty() {
    }

    override fun onAdClick(data: AdData) {
    }

    override fun onAdResume() {
    }

    override fun onAdHide() {
    }

    override fun onAdClose() {
    }

    open fun onDefaultViewShow() {
    }

}
