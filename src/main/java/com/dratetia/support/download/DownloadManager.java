/*
 * Singleton front end of the downloader. initialize() wires a dispatcher, scheduler and registry
 * from one DownloadConfig. After that, public calls validate a DownloadInfo and hand it to
 * TaskScheduler, or park it in commandQueue while the persistent store is not yet initialized. A
 * lazily started worker thread waits about ten seconds for the store, then replays the parked
 * commands through the same public methods. initialize() must run before the other calls, since
 * messageBus, scheduler, taskStore and config are only set there.
 */
package com.dratetia.support.download;

import android.text.TextUtils;
import android.util.Pair;

import com.dratetia.support.download.assist.CommandType;
import com.dratetia.support.download.assist.MessageCode;
import com.dratetia.support.download.assist.TaskState;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.source.DataSource2;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * 主要功能
 * 1、任务管理控制
 * 2、实时任务生命周期感知
 * 3、事件回流
 */
public class DownloadManager {
    //单例，通过{@link #getInstance()}返回该实例
    private volatile static DownloadManager instance;
    //任务控制器，通过{@Link DownloadDispatcher}和下载引擎交互
    private TaskScheduler scheduler;
    //事件注册器
    private DownloadRegistry eventDispatcher;
    //消息总线
    private DownloadDispatcher messageBus;
    //任务持久化存储仓库
    private DataSource2 taskStore;
    //下载器初始化配置，nullable
    private DownloadConfig config;

    //基于Queue的事务管理，在数据源未初始化的情况下，新下载请求、控制指令都将以队列形式积压，等待执行
    private BlockingQueue<Pair<DownloadInfo, CommandType>> commandQueue;

    //command queue执行器
    private Thread workerThread = null;

    /**
     * Only the command queue exists before initialize(); every other collaborator stays null until
     * then.
     */
    private DownloadManager() {
        commandQueue = new LinkedBlockingQueue<>();
    }

    /**
     * @return 默认采用单例模式，通过getInstance初始化下载器
     */
    public static DownloadManager getInstance() {
        // Double-checked locking; the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化下载器的配置
     * 管理器只能被初始化一次
     *
     * @param config 下载器的配置
     */
    public synchronized void initialize(DownloadConfig config) {
        if (config == null) {
            throw new NullPointerException("DownloadManager can not be initialized with null");
        }
        // A second initialize() is ignored with an error log, so the first config stays in effect.
        if (this.config == null) {
            DownloadLogger.debug("initialized DownloadManager with configuration");
            this.config = config;
            this.taskStore = config.repository;
            messageBus = new DownloadDispatcher();
            scheduler = new TaskScheduler(config);
            eventDispatcher = new DownloadRegistry(config);
            // The two-way link between dispatcher and scheduler is set before the store is
            // initialized with the dispatcher, because scheduler transitions dispatch on
            // messageBus and would fail on null.
            messageBus.setTaskStore(scheduler);
            scheduler.setMessageBus(messageBus);
            taskStore.initialize(messageBus);
        } else {
            DownloadLogger.error("Try to initialized DownloadManager which has been initialized. "
                    + "To re-init DownloadManager with new configuration call DownloaderManager.destroy() at first.");
        }
    }

    /**
     * 根据下载信息进行下载
     *
     * @param object 下载的任务信息，必须包含url、savePath
     */
    public void download(DownloadInfo object) {
        // Throws IllegalStateException before initialize(); isValidInfo then needs a non-null
        // object.
        ensureInitialized();
        if (!isValidInfo(object)) {
            DownloadLogger.warn("url and savePath must not be null or empty");
            // Unlike pause and cancel, an invalid download also dispatches UNREGISTER_SINGLE for
            // the object.
            messageBus.dispatch(MessageCode.UNREGISTER_SINGLE, object);
            return;
        }
        if (!taskStore.isInitialized()) {
            // While the store is not ready, the start is parked and later replayed by the worker
            // thread.
            enqueueCommand(object, CommandType.START);
        } else {
            scheduler.addTask(object);
        }
    }

    /**
     * 根据下载信息进行下载
     *
     * @param object             下载的任务信息，必须包含url、savePath
     * @param downloadingListener 下载事件监听器
     */
    public void download(DownloadInfo object, DownloadListener downloadingListener) {
        // Registration comes first so the listener is in place when the scheduler's first messages
        // for this task go out. A false result, from invalid info or a null listener, skips the
        // download.
        if (!registerListener(object, downloadingListener)) {
            DownloadLogger.warn("downloadingListener is null");
            return;
        }
        download(object);

    }

    /**
     * 根据url进行下载
     *
     * @param url                下载地址
     * @param downloadingListener 下载事件监听器
     */
    public void downloadUrl(String url, DownloadListener downloadingListener) {
        // Saves into the configured download directory; reading config here requires initialize()
        // to have run.
        DownloadInfo object = new DownloadInfo(url, config.downloadDir);
        if (!registerListener(object, downloadingListener)) {
            DownloadLogger.error("downloadingListener is null");
            return;
        }
        download(object);
    }

    /**
     * 根据下载信息暂停下载
     *
     * @param object 下载的任务信息，必须包含url、savePath
     */
    public void pause(DownloadInfo object) {
        ensureInitialized();
        if (!isValidInfo(object)) {
            DownloadLogger.warn("url and savePath must not be null or empty");
            return;
        }
        if (!taskStore.isInitialized()) {
            enqueueCommand(object, CommandType.PAUSE);
        } else {
            scheduler.pauseTask(object);
        }
    }

    /**
     * 根据下载信息取消下载
     *
     * @param object 下载的任务信息，必须包含url、savePath
     */
    public void cancel(DownloadInfo object) {
        ensureInitialized();
        if (!isValidInfo(object)) {
            DownloadLogger.warn("url and savePath must not be null or empty");
            return;
        }
        if (!taskStore.isInitialized()) {
            enqueueCommand(object, CommandType.CANCEL);
        } else {
            scheduler.cancelTask(object);
        }
    }

    /**
     * 根据下载url取消下载
     *
     * @param url 下载链接
     */
    public void cancelUrl(String url) {
        // Uses the configured download directory as savePath, as downloadUrl does.
        cancel(new DownloadInfo(url, config.getDownloadDir()));
    }

    /**
     * 根据下载信息获取下载器中的当前状态
     *
     * @param object 下载的任务信息，必须包含url、savePath
     * @return 任务的当前状态
     */
    public TaskState getState(DownloadInfo object) {
        ensureInitialized();
        if (!isValidInfo(object)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return TaskState.UNKNOWN;
        }
        // Not parked while the store is uninitialized; the scheduler is asked directly.
        TaskState state = scheduler.getTaskState(object);
        return state;
    }

    /**
     * 根据下载URL获取下载器中的当前状态
     *
     * @param url 下载链接
     * @return 任务的当前状态
     */
    public TaskState getStateByUrl(String url) {
        DownloadInfo object = new DownloadInfo(url, config.getDownloadDir());
        return getState(object);
    }

    /**
     * 注册一个全局的任务监听器，通过这个监听器可以监听全局所有的事件
     *
     * @param downloadingListener 事件监听器
     * @return 注册是否成功
     */
    public boolean registerGlobalListener(DownloadListener downloadingListener) {
        if (downloadingListener == null) {
            DownloadLogger.error("downloadingListener is null");
            return false;
        }
        messageBus.dispatch(MessageCode.REGISTER_GLOBAL, downloadingListener);
        return true;
    }

    /**
     * 根据下载信息注册任务监听器
     *
     * @param object             下载的任务信息，必须包含url、savePath
     * @param downloadingListener 监听器
     * @return 注册是否成功
     */
    public boolean registerListener(DownloadInfo object, DownloadListener downloadingListener) {
        if (!isValidInfo(object)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return false;
        }
        if (downloadingListener == null) {
            DownloadLogger.error("downloadingListener is null");
            return false;
        }
        // Registration is sent as a message rather than applied here; the dispatcher handles it.
        messageBus.dispatch(MessageCode.REGISTER_SINGLE, object, downloadingListener);
        return true;
    }

    /**
     * 注销全局监听器
     *
     * @param downloadingListener 监听器
     * @return 注销是否成功
     */
    public boolean unregisterGlobalListener(DownloadListener downloadingListener) {
        if (downloadingListener == null) {
            DownloadLogger.error("downloadingListener is null");
            return false;
        }
        messageBus.dispatch(MessageCode.UNREGISTER_GLOBAL, downloadingListener);
        return true;
    }

    /**
     * 注销事件监听器
     *
     * @param object 下载的任务信息，必须包含url、savePath
     * @return 注销是否成功
     */
    public boolean unregisterListener(DownloadInfo object) {
        if (!isValidInfo(object)) {
            DownloadLogger.error("url and savePath must not be null or empty");
            return false;
        }
        messageBus.dispatch(MessageCode.UNREGISTER_SINGLE, object);
        return true;
    }

    /**
     * 确保下载器的single instance已经被初始化，否则抛出rte
     */
    private void ensureInitialized() {
        if (config == null) {
            throw new IllegalStateException("DownloadManager must be initialized with configuration before using it");
        }
    }

    /**
     * basic double check: url and savePath nullable or empty
     *
     * @return true if and only if url and savePath both are not null or empty
     */
    private boolean isValidInfo(DownloadInfo object) {
        // Throws NullPointerException when object itself is null; null or empty url or savePath
        // counts as invalid.
        return !TextUtils.isEmpty(object.getUrl()) && !TextUtils.isEmpty(object.getSavePath());
    }

    private void enqueueCommand(DownloadInfo downloadObject, CommandType commandType) {
        //不重复添加
        boolean needAdd = true;
        // Duplicates are matched by identity (==), not equals, so a separate but equal
        // DownloadInfo with the same command is queued again.
        for (Pair<DownloadInfo, CommandType> command : commandQueue) {
            if (command.first == downloadObject && command.second == commandType) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            commandQueue.offer(new Pair<DownloadInfo, CommandType>(downloadObject, commandType));
        }
        // Built on every call, but only started when no worker is alive.
        Runnable workerRunnable = new Runnable() {
            @Override
            public void run() {
                int times = 0;
                // Polls the store at most ten times, one second apart, about ten seconds in all;
                // an interrupt just moves on to the next poll.
                while (times < 10 && !taskStore.isInitialized()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        //
                    }
                    times++;
                }
                // On timeout the worker logs an error and ends; the queued commands stay queued
                // for the next worker.
                if (!taskStore.isInitialized()) {
                    //等待数据源初始化超時
                    DownloadLogger.error("等待数据源初始化超時");
                    // Clearing workerThread lets the next enqueueCommand start a fresh worker,
                    // which waits another ten seconds.
                    synchronized (DownloadManager.this) {
                        workerThread = null;
                    }
                    return;
                }
                // finishWorkerIfIdle clears workerThread under the same lock that the starter
                // below checks. A command offered after the last poll is therefore either drained
                // by this loop or causes a new worker to start.
                while (!finishWorkerIfIdle()) {
                    //前面已经判空，不会是个null
                    @SuppressWarnings("ConstantConditions")
                    Pair<DownloadInfo, CommandType> command = commandQueue.poll();
                    // Each replay re-enters the public method, which now sees an initialized store
                    // and goes to the scheduler; CHECK only computes a state and drops it.
                    switch (command.second) {
                        case START:
                            download(command.first);
                            break;
                        case PAUSE:
                            pause(command.first);
                            break;
                        case CANCEL:
                            cancel(command.first);
                            break;
                        case CHECK:
                            getState(command.first);
                            break;
                    }
                }
            }
        };
        // At most one worker runs at a time; this check and assignment share the instance lock
        // with finishWorkerIfIdle.
        synchronized (this) {
            if (workerThread == null) {
                workerThread = new Thread(workerRunnable);
                workerThread.start();
            }
        }

    }

    /**
     * Clears workerThread when no command is queued, so the next enqueue starts a new worker.
     */
    private synchronized boolean finishWorkerIfIdle() {
        if (commandQueue.isEmpty()) {
            workerThread = null;
            return true;
        }
        return false;
    }

    //数据恢复控制，应该由manager同一管理下的scheduler、registry来执行

    private void restoreWaiting(List<DownloadInfo> downloadObjects) {
        // A null list from the store is skipped, so nothing is restored for it.
        if (downloadObjects == null) {
            return;
        }
        scheduler.restoreWaiting(downloadObjects);
    }

    private void restorePaused(List<DownloadInfo> downloadObjects) {
        if (downloadObjects == null) {
            return;
        }
        scheduler.restorePaused(downloadObjects);
    }

    private void restoreCompleted(List<DownloadInfo> downloadObjects) {
        if (downloadObjects == null) {
            return;
        }
        scheduler.restoreCompleted(downloadObjects);
    }

    //从持久层恢复任务状态
    public void restoreTasks() {
        // Completed tasks are restored first. Running and pending tasks both come back as waiting,
        // so interrupted downloads restart through the pending queue. Requires initialize() first,
        // as taskStore is null before it.
        restoreCompleted(taskStore.getFinished());
        restoreWaiting(taskStore.getRunning());
        restoreWaiting(taskStore.getPending());
    }

    public File getCompletedFile(String url) {
        ensureInitialized();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name is the configured hash of the URL, so this only finds files saved under
        // that name in the configured directory; a missing path or a directory yields null.
        File target = new File(config.downloadDir,
                config.fileNameGenerator.hash(url));
        if (target.exists() && target.isFile()) {
            return target;
        } else {
            return null;
        }
    }

    public String getDownloadDir() {
        ensureInitialized();
        // Creates the directory on first use; the mkdirs result is not checked, and the configured
        // string, ending in a slash by default, is returned.
        File downloadDir = new File(config.downloadDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return config.downloadDir;
    }
}
