/*
 * Relays the lifecycle events of one LifecycleOwner at a time to a fixed AdLifecycleListener,
 * turning each event into the matching callback; bind swaps the observed owner after detaching the
 * previous one, and isBound and isStateAtLeast read the owner held now.
 */
package com.dratetia.support.ad.lifecycle

import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dratetia.support.ad.utils.LogUtil

class LifecycleBinder(private val lifecycleCallback: AdLifecycleListener) {
    /**
     * 上一个宿主
     */
    private var owner: LifecycleOwner? = null

    private val observer = GenericLifecycleObserver { _, event ->
        LogUtil.error("lifecycle state: " + event.name)
        when (event) {
            // onCreate is the callbacks' release hook, so it runs after onDestroy, not on create.
            Lifecycle.Event.ON_CREATE -> Unit
            Lifecycle.Event.ON_START -> lifecycleCallback.onStart()
            Lifecycle.Event.ON_RESUME -> lifecycleCallback.onResume()
            Lifecycle.Event.ON_PAUSE -> lifecycleCallback.onPause()
            Lifecycle.Event.ON_STOP -> lifecycleCallback.onStop()
            Lifecycle.Event.ON_DESTROY -> {
                lifecycleCallback.onDestroy()
                lifecycleCallback.onCreate()
            }
            Lifecycle.Event.ON_ANY -> lifecycleCallback.onRestart()
        }
    }

    fun isBound(): Boolean {
        return owner != null
    }

    fun bind(owner: LifecycleOwner) {
        // Rebinding the same owner does nothing, so the observer is never added twice to one
        // lifecycle.
        if (this.owner != owner) {
            unbind()
            owner.lifecycle.addObserver(observer)
            this.owner = owner
        }
    }

    fun unbind() {
        owner?.lifecycle?.removeObserver(observer)
        owner = null
    }

    fun isStateAtLeast(state: Lifecycle.State): Boolean {
        // False while no owner is bound.
        return owner?.lifecycle?.currentState?.isAtLeast(state) ?: false
    }
}
