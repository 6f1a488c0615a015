package com.tormeren.duobao.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Runs the callback once when the owner is destroyed.
 */
public class LifecycleTaskRunner implements LifecycleObserver {

    public interface Callback {
        void run();
    }

    private Callback callback;

    public LifecycleTaskRunner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
        if (callback != null) callback.run();
    }
}
