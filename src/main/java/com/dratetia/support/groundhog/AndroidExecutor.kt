/*
 * Runs each submitted task later on the main thread by posting it to a main-looper handler.
 */
package com.dratetia.support.groundhog

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

internal class AndroidExecutor : Executor {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun execute(r: Runnable) {
        mainHandler.post(r)
    }

}
