/*
 * Bridges EventBus events to callbacks for a screen tied to a lifecycle owner. The constructor
 * registers this object on the default EventBus and adds an observer. That observer keeps resumed
 * in step with ON_RESUME and ON_PAUSE, and calls release on ON_DESTROY.
 */
package com.tormeren.duobao.ui.main.widget

import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tormeren.duobao.event.UserInfoEvent
import com.tormeren.duobao.event.ViewPosition
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LifecycleEventHelper {
    var onUserUpdate: (()->Unit)? = null
    var onCoinAnim: ((Pair<Int, Int>)->Unit)? = null
    var handler: Handler? = null
    constructor(lifecycleOwner: LifecycleOwner) {
        EventBus.getDefault().register(this)
        lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                release()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                resumed = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                resumed = false
            }
        })
    }

    fun release() {
        unregister()
        // Passing null removes every pending callback and message on the assigned handler, so
        // delayed work posted to it does not run after destroy.
        handler?.removeCallbacksAndMessages(null)
    }

    @Subscribe
    fun updateUser(event: UserInfoEvent) {
        onUserUpdate?.invoke()
    }

    @Subscribe
    fun updateCoinAnim(event: ViewPosition) {
        // Only state 2 triggers the callback, which receives the position as a (centerX, centerY)
        // pair.
        if(event.state == 2) {
            onCoinAnim?.invoke(event.centerX to event.centerY)
        }
    }

    private fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    var resumed: Boolean = false

}
