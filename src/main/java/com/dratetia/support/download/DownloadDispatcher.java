/*
 * Routes download lifecycle messages to listeners. dispatch checks each message code's argument
 * count and types, then calls a handler that sets the task's state; for completion, cancel,
 * failure and pause it first asks the task scheduler to stop the task while the info is held in
 * SILENT. Most listener calls are posted to the Handler's thread, but the before and after hooks
 * run synchronously on the dispatching thread so they can fail the task. Per-task listener lists
 * sit beside a global list, and completion, cancel and failure drop the task's listeners and any
 * pending progress.
 */
package com.dratetia.support.download;

import android.os.Handler;

import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.assist.MessageCode;
import com.dratetia.support.download.assist.TaskState;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.log.DownloadLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadDispatcher {

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the dispatcher, and every posted listener call runs there; construction throws on a thread
     * that has no Looper.
     */
    private Handler handler = new Handler();

    /**
     * Scheduler that is asked for a task's current state and told to stop the task; it is supplied
     * through setTaskStore after construction.
     */
    private TaskScheduler taskStore;

    /**
     * A listener registered twice stays in the list twice, so it is notified twice and must be
     * unregistered twice.
     */
    private List<DownloadListener> globalListeners = new ArrayList<>();

    // Task listeners take precedence: global listeners are only notified for tasks without one.
    private Map<DownloadInfo, List<DownloadListener>> taskListeners = new ConcurrentHashMap<>();

    /**
     * Latest {current, total} pair per task, stored by onUpdate until the next throttled flush, or
     * read by completion and pause to push one last value.
     */
    private Map<DownloadInfo, long[]> progressMap = new ConcurrentHashMap<>();
    /**
     * Time of the last progress flush, shared by all tasks, so an update from one task restarts
     * the 1.5 second window for every other task too.
     */
    private long lastUpdateTime = 0;
    /**
     * Time of the most recent onUpdate call; only onUpdate reads it.
     */
    private long currentTime = 0;

    DownloadDispatcher() {

    }

    /**
     * Must be called before any COMPLETE, CANCEL, FAIL or PAUSE message, because those handlers
     * call taskStore directly.
     */
    void setTaskStore(TaskScheduler taskStore) {

        this.taskStore = taskStore;
    }

    /**
     * Each code expects a fixed argument shape, for example UPDATE needs (DownloadInfo, Long,
     * Long); a message with the wrong count or types is dropped without any log. Varargs box their
     * arguments, so passing int literals yields Integer values that fail the instanceof Long test.
     */
    public void dispatch(MessageCode code, Object... body) {

        switch (code) {
            case ADD:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onAdded((DownloadInfo) body[0]);
                }
                break;
            case BEFORE:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onBefore((DownloadInfo) body[0]);
                }
                break;
            case START:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onStarted((DownloadInfo) body[0]);
                }
                break;
            case AFTER:
                if (body.length == 2 && body[0] instanceof DownloadInfo
                        && body[1] instanceof File) {
                    onAfter((DownloadInfo) body[0], (File) body[1]);
                }
                break;
            case COMPLETE:
                if (body.length == 2 && body[0] instanceof DownloadInfo
                        && body[1] instanceof File) {
                    onCompleted((DownloadInfo) body[0], (File) body[1]);
                }
                break;
            case CANCEL:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onCanceled((DownloadInfo) body[0]);
                }
                break;
            case FAIL:
                if (body.length == 2 && body[0] instanceof DownloadInfo
                        && body[1] instanceof DownloadException) {
                    onFailed((DownloadInfo) body[0], (DownloadException) body[1]);
                }
                break;
            case PAUSE:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onPaused((DownloadInfo) body[0]);
                }
                break;
            case RESUME:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    onResumed((DownloadInfo) body[0]);
                }
                break;
            case UPDATE:
                if (body.length == 3 && body[0] instanceof DownloadInfo && body[1] instanceof Long
                        && body[2] instanceof Long) {
                    onUpdate((DownloadInfo) body[0], (Long) body[1], (Long) body[2]);
                }
                break;
            case UPDATE_NOW:
                if (body.length == 3 && body[0] instanceof DownloadInfo && body[1] instanceof Long
                        && body[2] instanceof Long) {
                    onUpdateNow((DownloadInfo) body[0], (Long) body[1], (Long) body[2]);
                }
                break;
            case REGISTER_GLOBAL:
                if (body.length == 1 && body[0] instanceof DownloadListener) {
                    registerGlobalListener((DownloadListener) body[0]);
                }
                break;
            case UNREGISTER_GLOBAL:
                if (body.length == 1 && body[0] instanceof DownloadListener) {
                    unregisterGlobalListener((DownloadListener) body[0]);
                }
                break;
            case REGISTER_SINGLE:
                if (body.length == 2 && body[0] instanceof DownloadInfo
                        && body[1] instanceof DownloadListener) {
                    registerSingleListener((DownloadInfo) body[0], (DownloadListener) body[1]);
                }
                break;
            case UNREGISTER_SINGLE:
                if (body.length == 1 && body[0] instanceof DownloadInfo) {
                    unregisterSingleListener((DownloadInfo) body[0]);
                }
                break;
            // Takes no body; it only calls restoreTasks on the DownloadManager singleton.
            case DATA_SOURCE_INITIALIZED:
                DownloadManager.getInstance().restoreTasks();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the task WAITING and posts onAdded to the task's own listeners, or to every global
     * listener when the task has none.
     */
    private void onAdded(final DownloadInfo info) {

        info.setState(TaskState.WAITING);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdded(info);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onAdded(info);
                    }
                });
            }
        }

        DownloadLogger.d("onAdded -- url: " + info.getUrl());
    }

    // Only the first task listener is called, synchronously; an exception fails the task.
    private void onBefore(DownloadInfo info) {

        info.setState(TaskState.BEFORE);

        // Global listeners are not consulted at this stage, so a task with no own listener only
        // has its state changed.
        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            DownloadListener listener = taskListeners.get(info).get(0);
            try {
                listener.onBefore(info);
            } catch (DownloadException e) {
                // onFailed notifies every listener of the task, including the one that threw, and
                // then unregisters them all.
                onFailed(info, e);
            }
        }
    }

    private void onStarted(final DownloadInfo info) {

        info.setState(TaskState.RUNNING);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted(info);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onStarted(info);
                    }
                });
            }
        }

        DownloadLogger.d("onStarted -- url: " + info.getUrl());
    }

    // Only the first task listener is called, synchronously; an exception fails the task.
    private void onAfter(DownloadInfo info, File file) {

        info.setState(TaskState.AFTER);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            DownloadListener listener = taskListeners.get(info).get(0);
            try {
                listener.onAfter(info, file);
            } catch (DownloadException e) {
                onFailed(info, e);
            }
        }
    }

    private void onCompleted(final DownloadInfo info, final File file) {

        // If the scheduler still reports an active stage (BEFORE, RUNNING or AFTER), the info is
        // held in SILENT while controlTask(COMPLETED) runs, and only afterwards set to COMPLETED;
        // a task already in another state skips the scheduler call.
        TaskState previous = taskStore.getTaskState(info);
        if (previous == TaskState.BEFORE || previous == TaskState.RUNNING || previous == TaskState.AFTER) {
            info.setState(TaskState.SILENT);
            taskStore.controlTask(TaskState.COMPLETED, info);
        }
        info.setState(TaskState.COMPLETED);

        // A pending throttled pair is replaced by a final one with current equal to total, so a
        // stored {400, 1000} is sent as 1000 of 1000 and listeners end at full progress.
        if (progressMap.containsKey(info)) {
            long[] progress = progressMap.get(info);
            onUpdateNow(info, progress[1], progress[1]);
        }

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(info, file);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onCompleted(info, file);
                    }
                });
            }
        }

        DownloadLogger.d("onCompleted -- url " + info.getUrl());

        // Cleanup runs after posting, so the queued runnables already hold their listeners; any
        // later event for this info goes to the global listeners instead.
        removeProgress(info);
        unregisterSingleListener(info);
    }

    private void onCanceled(final DownloadInfo info) {

        // Same scheduler handshake as completion, with CANCELED as the target state.
        TaskState previous = taskStore.getTaskState(info);
        if (previous == TaskState.BEFORE || previous == TaskState.RUNNING || previous == TaskState.AFTER) {
            info.setState(TaskState.SILENT);
            taskStore.controlTask(TaskState.CANCELED, info);
        }
        info.setState(TaskState.CANCELED);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCanceled(info);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onCanceled(info);
                    }
                });
            }
        }

        DownloadLogger.d("onCanceled -- url: " + info.getUrl());

        // Pending progress is dropped without a final update, unlike completion and pause.
        removeProgress(info);
        unregisterSingleListener(info);
    }

    private void onFailed(final DownloadInfo info, final DownloadException exception) {

        // Same scheduler handshake, with FAILED as the target; this handler is also called
        // directly from onBefore and onAfter when their hook throws.
        TaskState previous = taskStore.getTaskState(info);
        if (previous == TaskState.BEFORE || previous == TaskState.RUNNING || previous == TaskState.AFTER) {
            info.setState(TaskState.SILENT);
            taskStore.controlTask(TaskState.FAILED, info);
        }
        info.setState(TaskState.FAILED);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(info, exception);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onFailed(info, exception);
                    }
                });
            }
        }

        // When the exception has no message, string concatenation prints it as null.
        DownloadLogger.e("onFailed -- url: " + info.getUrl()
                + " cause: " + exception.getMessage());

        removeProgress(info);
        unregisterSingleListener(info);
    }

    private void onPaused(final DownloadInfo info) {

        TaskState previous = taskStore.getTaskState(info);
        if (previous == TaskState.BEFORE || previous == TaskState.RUNNING || previous == TaskState.AFTER) {
            info.setState(TaskState.SILENT);
            taskStore.controlTask(TaskState.PAUSED, info);
        }
        info.setState(TaskState.PAUSED);

        // Pushes the stored pair unchanged, so {400, 1000} is sent as 400 of 1000 and listeners
        // show where the download stopped.
        if (progressMap.containsKey(info)) {
            long[] progress = progressMap.get(info);
            onUpdateNow(info, progress[0], progress[1]);
        }

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaused(info);
                    }
                });
            }
        }

        // Logging and progress removal happen only for a task with no own listeners; a task with
        // listeners keeps its stored pair and its listener list through the pause.
        if (!taskListeners.containsKey(info)) {
            if (!globalListeners.isEmpty()) {
                for (final DownloadListener globalListener : globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onPaused(info);
                        }
                    });
                }
            }

            DownloadLogger.d("onPaused -- url: " + info.getUrl());

            removeProgress(info);
        }
    }

    private void onResumed(final DownloadInfo info) {

        // Resuming sets the same WAITING state as a new add and makes no scheduler call.
        info.setState(TaskState.WAITING);

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResumed(info);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onResumed(info);
                    }
                });
            }
        }

        DownloadLogger.d("onResumed -- url: " + info.getUrl());
    }

    // Progress is collected per task and delivered to listeners at most every 1.5 seconds.
    private void onUpdate(DownloadInfo info, long currentPosition, long totalPosition) {
        // The first call always flushes because lastUpdateTime starts at 0; after a flush at time
        // T, a call at T+1000 only stores its pair, and a call at T+1600 flushes every stored
        // pair, each task's latest having overwritten its earlier ones.
        currentTime = System.currentTimeMillis();
        // The pair is stored before the time check, so a skipped update still reaches the next
        // flush or the final push made by completion or pause.
        progressMap.put(info, new long[]{currentPosition, totalPosition});
        if (currentTime - lastUpdateTime > 1500) {
            lastUpdateTime = currentTime;

            if (progressMap.isEmpty()) {
                return;
            }

            if (!taskListeners.isEmpty() && !progressMap.isEmpty()) {
                // Each task listener gets the stored entry of its own task; every entry then goes
                // to every global listener.
                for (Map.Entry<DownloadInfo, List<DownloadListener>> task : taskListeners.entrySet()) {
                    for (final DownloadListener listener : task.getValue()) {
                        for (Map.Entry<DownloadInfo, long[]> entry : progressMap.entrySet()) {
                            // Linear scan over all stored entries that keeps only the one whose
                            // key equals this listener's task.
                            if (!entry.getKey().equals(task.getKey())) continue;
                            final DownloadInfo entryInfo = entry.getKey();
                            final long[] progress = entry.getValue();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(entryInfo, progress[0], progress[1]);
                                }
                            });
                            DownloadLogger.d("onUpdate -- url: " + entry.getKey().getUrl());
                        }
                    }
                }
            }

            if (!globalListeners.isEmpty() && !progressMap.isEmpty()) {
                for (final DownloadListener globalListener : globalListeners) {
                    for (Map.Entry<DownloadInfo, long[]> entry : progressMap.entrySet()) {
                        final DownloadInfo entryInfo = entry.getKey();
                        final long[] progress = entry.getValue();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                globalListener.onProgress(entryInfo, progress[0], progress[1]);
                            }
                        });
                        DownloadLogger.d("onUpdate -- url: " + entry.getKey().getUrl());
                    }
                }
            }

            // Clearing after the flush means the next flush carries only pairs stored since this
            // one.
            progressMap.clear();
        }
    }

    /**
     * Delivers progress at once, with no throttling, to the task's listeners or, when it has none,
     * to the global ones; progressMap is neither read nor changed.
     */
    private void onUpdateNow(final DownloadInfo info, final long currentPosition, final long totalPosition) {

        if (!taskListeners.isEmpty() && taskListeners.containsKey(info)) {
            for (final DownloadListener listener : taskListeners.get(info)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(info, currentPosition, totalPosition);
                    }
                });
            }
        }

        if (!taskListeners.containsKey(info) && !globalListeners.isEmpty()) {
            for (final DownloadListener globalListener : globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onProgress(info, currentPosition, totalPosition);
                    }
                });
            }
        }

        DownloadLogger.d("onUpdateNow -- url: " + info.getUrl());
    }

    private void registerGlobalListener(DownloadListener listener) {

        // Duplicates are not checked.
        globalListeners.add(listener);
        DownloadLogger.d("global listener registered!");
    }

    private void unregisterGlobalListener(DownloadListener listener) {

        // contains only decides which log line is written; remove drops the first equal listener.
        if (globalListeners.contains(listener)) {
            globalListeners.remove(listener);
            DownloadLogger.d("global listener unregistered!");
        } else {
            DownloadLogger.w("global listener unregistered failed!");
        }
    }

    private void registerSingleListener(DownloadInfo info, DownloadListener listener) {

        // Listeners keep registration order, which matters because onBefore and onAfter call only
        // the one at index 0.
        if (taskListeners.containsKey(info)) {
            taskListeners.get(info).add(listener);
        } else {
            List<DownloadListener> listenerList = new ArrayList<>();
            listenerList.add(listener);
            taskListeners.put(info, listenerList);
        }
        DownloadLogger.d("single listener registered! -- url: " + info.getUrl());
    }

    private void unregisterSingleListener(DownloadInfo info) {

        // Removes every listener of the task at once; this method cannot drop one listener from a
        // task's list.
        if (taskListeners.containsKey(info)) {
            taskListeners.remove(info);
            DownloadLogger.d("single listener unregistered! -- url: " + info.getUrl());

        } else {
            DownloadLogger.w("single listener unregistered failed! -- url: " + info.getUrl());
        }
    }

    /**
     * Used on terminal events so that a later flush or final push cannot resend stale progress for
     * this task.
     */
    private void removeProgress(DownloadInfo info) {

        if (progressMap.containsKey(info)) {
            progressMap.remove(info);
        }
    }
}
