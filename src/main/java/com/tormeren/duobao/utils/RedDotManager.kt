/*
 * Requests the personal-center data, and RedDotCallback stores its red-dot counts.
 */
package com.tormeren.duobao.utils

import com.tormeren.duobao.api.DuobaoApi
import com.dratetia.support.cldata.CLData

object RedDotManager {
    fun fetchRedDot() {
        CLData.create(DuobaoApi::class.java).personalCenter.enqueue(RedDotCallback())
    }
}
