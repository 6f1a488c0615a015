package com.dratetia.support.ad.utils

import java.util.concurrent.Executors

/** The worker pool for ad requests, pings and downloads. */
object AdExecutor {
    private val pool = Executors.newFixedThreadPool(4)

    fun execute(task: Runnable) = pool.execute(task)
}
