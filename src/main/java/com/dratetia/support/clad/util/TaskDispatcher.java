package com.dratetia.support.clad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Background pool of the supplier-ad SDK: loads, link resolves and tracking pings. */
public class TaskDispatcher {

    private static final TaskDispatcher instance = new TaskDispatcher();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void submit(Runnable task) {
        pool.submit(task);
    }
}
