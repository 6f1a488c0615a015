/*
 * Exposes a singleton and a static method, marked for worker threads, whose body is empty, so
 * calling it does nothing.
 */
package com.tormeren.duobao.utils;

import androidx.annotation.WorkerThread;

public final class ThreadHelper {

    public static final ThreadHelper INSTANCE = new ThreadHelper();

    private ThreadHelper() {
    }

    @WorkerThread
    public static final void runBackgroundTask() {
    }
}
