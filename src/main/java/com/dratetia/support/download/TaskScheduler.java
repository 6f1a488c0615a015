/*
 * Keeps the in-memory lifecycle of downloads in a pending queue, a map of running tasks, and lists
 * of completed and paused tasks. A checker thread started by the constructor takes pending items
 * while fewer than three are running, and submits a DownloadTask for each to a pool of ten
 * threads. controlTask applies one requested state change from the task's current state, moves the
 * task between these collections and dispatches the matching message. Disallowed changes turn into
 * a FAIL message. setMessageBus must be called before any task is added.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.assist.MessageCode;
import com.dratetia.support.download.assist.TaskState;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.log.DownloadLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

//具体用于执行下载器生命周期管理的逻辑
public class TaskScheduler {
    /**
     * Only the checker thread takes from this queue; controlTask and restoreWaiting add or remove
     * entries.
     */
    private volatile BlockingQueue<DownloadInfo> pendingQueue;
    private DownloadConfig config;
    /**
     * An entry is added before its task is submitted, and is removed only in the SILENT branch of
     * controlTask.
     */
    private volatile Map<DownloadInfo, DownloadTask> runningMap;
    /**
     * Plain lists searched with contains and remove, so matching relies on DownloadInfo equality.
     */
    private volatile List<DownloadInfo> completedList;
    private volatile List<DownloadInfo> pausedList;
    /**
     * Counts tasks submitted but not yet reported through SILENT; the checker compares it with
     * maxConcurrent.
     */
    private AtomicInteger runningCount;
    private ExecutorService threadPool;
    /**
     * With 3 here and 10 pool threads, the checker submits no new task while three or more are
     * counted.
     */
    private int maxConcurrent;
    private DownloadDispatcher messageBus;

    TaskScheduler(final DownloadConfig downloadConfig) {
        pendingQueue = new LinkedBlockingQueue<>();
        runningMap = Collections.synchronizedMap(new HashMap<DownloadInfo, DownloadTask>());
        completedList = new ArrayList<>();
        pausedList = new ArrayList<>();
        config = downloadConfig;
        runningCount = new AtomicInteger(0);
        threadPool = Executors.newFixedThreadPool(10);
        maxConcurrent = 3;
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    DownloadInfo downloadObject = takeNextTask();
                    if (downloadObject == null) {
                        break;
                    }
                    DownloadTask downloadTask = new DownloadTask(downloadObject, downloadConfig, messageBus);
                    // Registered in runningMap and counted before submission, so getTaskState
                    // reports RUNNING and controlTask can find the task even before it starts.
                    runningMap.put(downloadObject, downloadTask);
                    runningCount.getAndIncrement();
                    threadPool.submit(downloadTask);
                }
            }

            DownloadInfo takeNextTask() {
                DownloadInfo downloadObject = null;
                while (true) {
                    // Example: with three tasks counted, the thread sleeps 1 s and rechecks, so a
                    // freed slot is noticed within about a second.
                    if (runningCount.get() >= maxConcurrent) {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            //忽略中断，继续等待
                        }
                        continue;
                    }
                    try {
                        // take blocks until an item arrives and never returns null, so this method
                        // only returns a non-null item.
                        downloadObject = pendingQueue.take();
                        if (downloadObject != null) {
                            DownloadLogger.debug("get downloadInfo, url: " + downloadObject.getUrl());
                            break;
                        }
                    } catch (Exception e) {
                        //忽略异常，继续等待
                    }
                }
                return downloadObject;
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    void addTask(DownloadInfo downloadObject) {
        controlTask(TaskState.WAITING, downloadObject);
    }

    void cancelTask(DownloadInfo downloadObject) {
        controlTask(TaskState.CANCELED, downloadObject);
    }

    void pauseTask(DownloadInfo downloadObject) {
        controlTask(TaskState.PAUSED, downloadObject);
    }

    void controlTask(TaskState nextState, DownloadInfo downloadObject) {
        try {
            TaskState curState = getTaskState(downloadObject);
            switch (curState) {
                // Example: pausing a task that was never added reaches here with nextState PAUSED
                // and ends as a FAIL message with code 1.
                case UNKNOWN:
                    //未知任务，只能执行添加
                    if (nextState != TaskState.WAITING) {
                        throw new DownloadException("unsupported task control: UNKNOWN->" + nextState, 1);
                    } else {
                        //添加任务
                        messageBus.dispatch(MessageCode.ADD, downloadObject);
                        // ADD goes out before the offer, so listeners hear of the task before the
                        // checker thread can start it.
                        pendingQueue.offer(downloadObject);
                    }
                    break;
                case WAITING:
                    //等待中的任务，可执行取消和暂停
                    if (nextState == TaskState.CANCELED) {
                        //等待下载任务的取消，直接从等待列表中移除即可
                        messageBus.dispatch(MessageCode.CANCEL, downloadObject);
                        pendingQueue.remove(downloadObject);
                    } else if (nextState == TaskState.PAUSED) {
                        messageBus.dispatch(MessageCode.PAUSE, downloadObject);
                        // Added to pausedList before leaving the queue, so getTaskState still
                        // finds it in between, first as WAITING.
                        pausedList.add(downloadObject);
                        pendingQueue.remove(downloadObject);
                    } else {
                        throw new DownloadException("unsupported task control: WAITING->" + nextState, 1);
                    }
                    break;
                // BEFORE, AFTER and SILENT are never derived from the collections; they come only
                // from the DownloadInfo's own state.
                case BEFORE:
                    if (nextState == TaskState.RUNNING) {
                        //do nothing

                    } else if (nextState == TaskState.CANCELED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        // Cancel and pause are only forwarded to the running task; the collections
                        // change later, when the task reports through SILENT.
                        task.cancel();

                    } else if (nextState == TaskState.PAUSED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        task.pause();
                    } else if (nextState == TaskState.WAITING) {
                        // A second start request for an active task is logged and dropped, so no
                        // duplicate download is queued.
                        DownloadLogger.warn("the task is running, ignore the new task!" + downloadObject.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: BEFORE->" + nextState, 1);

                    }
                    break;
                case RUNNING:
                    if (nextState == TaskState.AFTER) {
                        //do nothing

                    } else if (nextState == TaskState.CANCELED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        task.cancel();

                    } else if (nextState == TaskState.PAUSED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        task.pause();
                    } else if (nextState == TaskState.WAITING) {
                        DownloadLogger.warn("the task is running, ignore the new task!" + downloadObject.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: RUNNING->" + nextState, 1);

                    }
                    break;
                case AFTER:
                    if (nextState == TaskState.COMPLETED) {
                        //do nothing

                    } else if (nextState == TaskState.CANCELED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        task.cancel();

                    } else if (nextState == TaskState.PAUSED) {
                        DownloadTask task = runningMap.get(downloadObject);
                        task.pause();
                    } else if (nextState == TaskState.WAITING) {
                        DownloadLogger.warn("the task is running, ignore the new task!" + downloadObject.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: AFTER->" + nextState, 1);

                    }
                    break;
                case PAUSED:
                    //已暂停任务，可再次添加等待队列,也可直接取消
                    if (nextState == TaskState.WAITING) {
                        //加入等待队列
                        messageBus.dispatch(MessageCode.RESUME, downloadObject);
                        // Offered before leaving pausedList, so a query in between finds it
                        // WAITING.
                        pendingQueue.offer(downloadObject);
                        pausedList.remove(downloadObject);
                    } else if (nextState == TaskState.CANCELED) {
                        messageBus.dispatch(MessageCode.CANCEL, downloadObject);
                        pausedList.remove(downloadObject);
                    } else {
                        throw new DownloadException("unsupported task control: PAUSED->" + nextState, 1);
                    }
                    break;
                case COMPLETED:
                    //已完成的任务，只能重新下载或删除
                    if (nextState == TaskState.WAITING) {
                        //已完成的任务，重新下载
                        messageBus.dispatch(MessageCode.ADD, downloadObject);
                        pendingQueue.offer(downloadObject);
                        // If completion was only known from the file on disk, the list has no
                        // entry and remove does nothing.
                        completedList.remove(downloadObject);
                    } else if (nextState == TaskState.CANCELED) {
                        //已完成的任务，删除
                        messageBus.dispatch(MessageCode.CANCEL, downloadObject);
                        completedList.remove(downloadObject);
                    } else {
                        throw new DownloadException("unsupported task control: COMPLETED->" + nextState, 1);
                    }
                    break;
                case SILENT:
                    // Every SILENT outcome removes the map entry and decrements runningCount,
                    // freeing a slot for the checker. For example, with three running, a
                    // completion drops the count to 2 and the next pending task can start.
                    if (nextState == TaskState.COMPLETED) {
                        completedList.add(downloadObject);
                        runningMap.remove(downloadObject);
                        runningCount.getAndDecrement();

                    } else if (nextState == TaskState.CANCELED) {
                        //移除running列表的任务信息即可
                        runningMap.remove(downloadObject);
                        runningCount.getAndDecrement();

                    } else if (nextState == TaskState.PAUSED) {
                        //添加到暂停列表，然后从running列表移除
                        pausedList.add(downloadObject);
                        runningMap.remove(downloadObject);
                        runningCount.getAndDecrement();
                    } else if (nextState == TaskState.FAILED) {
                        runningMap.remove(downloadObject);
                        runningCount.getAndDecrement();
                    } else {
                        throw new DownloadException("unsupported task control: SILENT->" + nextState, 1);

                    }
                    break;
            }
        } catch (DownloadException e) {
            // Only DownloadException is caught here; it becomes a FAIL message carrying the
            // exception.
            messageBus.dispatch(MessageCode.FAIL, downloadObject, e);
        }

    }

    TaskState getTaskState(DownloadInfo downloadObject) {
        //downloadObject自己能描述的状态，优先级最高
        if (downloadObject.getState() != TaskState.UNKNOWN) {
            return downloadObject.getState();
        }
        //优先查阅内存变量
        if (pendingQueue.contains(downloadObject)) {
            return TaskState.WAITING;
        } else if (runningMap.containsKey(downloadObject)) {
            return TaskState.RUNNING;
        } else if (completedList.contains(downloadObject)) {
            return TaskState.COMPLETED;
        } else if (pausedList.contains(downloadObject)) {
            return TaskState.PAUSED;
        } else {
            //内存中没有记录，查询文件存储
            File target = new File(downloadObject.getSavePath(),
                    config.getFileNameGenerator().hash(downloadObject.getUrl()));
            if (target.exists() && target.isFile()) {
                return TaskState.COMPLETED;
            } else {
                return TaskState.UNKNOWN;
            }
        }
    }

    void setMessageBus(DownloadDispatcher messageBus) {
        // Needed before addTask or any other transition, since most branches and the FAIL path
        // dispatch on it; the checker also passes it to each DownloadTask.
        this.messageBus = messageBus;
    }

    void restoreWaiting(List<DownloadInfo> downloadObjects) {
        // Restored items go straight into the pending queue without an ADD message, so the checker
        // starts them as slots free up.
        for (DownloadInfo downloadObject : downloadObjects) {
            downloadObject.setState(TaskState.WAITING);
            pendingQueue.offer(downloadObject);
        }
    }

    void restoreCompleted(List<DownloadInfo> downloadObjects) {
        for (DownloadInfo downloadObject : downloadObjects) {
            // The state is stored on the object, and getTaskState then reports it first, ahead of
            // the collections.
            downloadObject.setState(TaskState.COMPLETED);
            completedList.add(downloadObject);
        }
    }

    void restorePaused(List<DownloadInfo> downloadObjects) {
        for (DownloadInfo downloadObject : downloadObjects) {
            // Paused items stay out of the pending queue until a WAITING request moves them back.
            downloadObject.setState(TaskState.PAUSED);
            pausedList.add(downloadObject);
        }
    }

}
