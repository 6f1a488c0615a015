/*
 * Tracks one request's state. Each worker result clears the running flag and is then handed to the
 * matching callback on a listener builder. The callback is posted to the main thread through the
 * Android executor.
 */
package com.dratetia.support.groundhog

import com.dratetia.support.cldata.CLData
import com.google.gson.JsonObject

class GroundhogEngine {

    private val api: Api by lazy { CLData.get(Api::class.java) }

    private val androidExecutor: AndroidExecutor by lazy { AndroidExecutor() }

    /**
     * Each worker result clears this flag before it posts its callback.
     */
    private var running = false

    private lateinit var mListener: ListenerBuilder

    private var message: String? = null

    private fun workerSuccess(json: JsonObject?) {
        running = false

        // When no listener was ever assigned, the callback is skipped, because reading an
        // uninitialised lateinit property would throw.
        if (this::mListener.isInitialized) {
            androidExecutor.execute {
                // execute on ui thread
                mListener.successCallback?.invoke(json)
            }
        }
    }

    private fun workerUi(json: JsonObject, msg: String?) {
        running = false
        // The message is only stored here; the UI callback receives just the JSON.
        this.message = msg

        if (this::mListener.isInitialized) {
            androidExecutor.execute {
                // execute on ui thread
                mListener.uiCallback?.invoke(json)
            }
        }
    }

    private fun workerFail(error: String) {
        running = false

        if (this::mListener.isInitialized) {
            androidExecutor.execute {
                // execute on ui thread
                mListener.failCallback?.invoke(error)
            }
        }
    }

    inner class ListenerBuilder {

        internal var successCallback: ((JsonObject?) -> Unit)? = null
        internal var uiCallback: ((JsonObject) -> Unit)? = null
        internal var failCallback: ((String) -> Unit)? = null
    }

}
