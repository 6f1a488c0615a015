package com.tormeren.duobao.utils

import com.tormeren.duobao.api.ApiAuto
import com.dratetia.support.cldata.CLData

object RedDotManager {
    /**
     * RedDotCallback handles the result; failures are ignored.
     */
    fun fetchRedDot() {
        CLData.create(ApiAuto::class.java).personalCenter.enqueue(RedDotCallback())
    }
}
