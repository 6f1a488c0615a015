/*
 * Adds a context shortcut for RecyclerView view holders and a lifecycle observer that stops a
 * ValueAnimator when its owner is destroyed.
 */
package com.tormeren.duobao.utils

import android.animation.ValueAnimator
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context

class AnimatorLifecycleObserver(private val animator: ValueAnimator) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Dropping update listeners releases whatever they reference before cancel stops the
        // animation.
        animator.removeAllUpdateListeners()
        animator.cancel()
    }
}
