/*
 * A single lazily created data source whose initialization runs on a new thread. That thread marks
 * the source ready and then dispatches DATA_SOURCE_INITIALIZED to the given dispatcher. Each queue
 * getter returns a new empty list.
 */
package com.dratetia.support.download.source;

import com.dratetia.support.download.DownloadDispatcher;
import com.dratetia.support.download.assist.MessageCode;
import com.dratetia.support.download.entity.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource implements DataSource2 {

    /**
     * Volatile so the double-checked locking below never hands another thread a partly built
     * instance.
     */
    private static volatile LocalDataSource instance;

    public static LocalDataSource getInstance() {
        if (instance == null) {
            synchronized (LocalDataSource.class) {
                if (instance == null) {
                    instance = new LocalDataSource();
                }
            }
        }
        return instance;
    }

    private LocalDataSource() {
    }

    /**
     * Volatile because it is written on the background thread and read by callers on other
     * threads.
     */
    private volatile boolean initialized = false;

    @Override
    public void initialize(final DownloadDispatcher dispatcher) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Set before dispatching so handlers of the message already see isInitialized()
                // return true.
                initialized = true;
                dispatcher.dispatch(MessageCode.DATA_SOURCE_INITIALIZED);
            }
        };
        new Thread(task).start();
    }


    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public List<DownloadInfo> getPending() {
        return new ArrayList<>();
    }

    @Override
    public List<DownloadInfo> getRunning() {
        return new ArrayList<>();
    }

    @Override
    public List<DownloadInfo> getFinished() {
        return new ArrayList<>();
    }
}
