/*
 * Runs one download on whatever thread executes it and reports each stage to the dispatcher in
 * turn: BEFORE, START, the download itself with progress sent as UPDATE messages, AFTER and
 * COMPLETE, or FAIL if the downloader throws. cancel and pause may be called from another thread;
 * they set volatile flags that run checks between stages, stop the downloader, and dispatch CANCEL
 * or PAUSE at once.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.assist.MessageCode;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.task.Downloader;

import java.io.File;

final class DownloadTask implements Runnable {

    private final DownloadInfo info;
    private final DownloadConfig manager;
    private final Downloader downloader;
    private DownloadDispatcher dispatcher;
    private volatile boolean cancelled = false;
    private volatile boolean paused = false;
    private Downloader.ProgressListener progressListener;

    DownloadTask(final DownloadInfo info, DownloadConfig config, final DownloadDispatcher dispatcher) {
        this.info = info;
        this.manager = config;
        this.dispatcher = dispatcher;

        downloader = config.downloaderFactory.newTask();

        // Progress goes to the dispatcher as UPDATE, which throttles delivery; current and total
        // are boxed to Long, matching the argument check in dispatch.
        progressListener = new Downloader.ProgressListener() {
            @Override
            public void onProgress(DownloadInfo info, long current, long total) {
                dispatcher.dispatch(MessageCode.UPDATE, info, current, total);
            }
        };
    }

    @Override
    public void run() {

        // Each stage is skipped once the task has been cancelled or paused.
        if (cancelled || paused) return;
        dispatchBefore();
        if (cancelled || paused) return;
        dispatchStart();
        if (cancelled || paused) return;
        try {
            // Blocks until the downloader returns; a pause or cancel during the download is
            // noticed by the check that follows.
            downloader.start(info, manager, progressListener);
        } catch (DownloadException e) {
            dispatchFail(e);
            return;
        }
        if (cancelled || paused) return;
        dispatchAfter();
        if (cancelled || paused) return;
        dispatchComplete();
    }

    /**
     * Runs on the caller's thread and sends CANCEL right away, without waiting for run to reach
     * its next check.
     */
    public void cancel() {

        cancelled = true;
        downloader.cancel();
        dispatchCancel();
    }

    /**
     * Like cancel, it sends PAUSE from the caller's thread at once; run stops at its next check.
     */
    public void pause() {
        paused = true;
        downloader.pause();
        dispatchPause();
    }

    private void dispatchPause() {
        dispatcher.dispatch(MessageCode.PAUSE, info);
    }

    private void dispatchCancel() {
        dispatcher.dispatch(MessageCode.CANCEL, info);
    }

    private void dispatchFail(DownloadException e) {
        dispatcher.dispatch(MessageCode.FAIL, info, e);
    }

    /**
     * The finished file sits in the task's directory under the configured generator's hash of the
     * URL; dispatchAfter builds the same path.
     */
    private void dispatchComplete() {
        dispatcher.dispatch(
                MessageCode.COMPLETE,
                info,
                new File(info.getDir(), manager.getFileNameGenerator().hash(info.getUrl()))
        );
    }

    private void dispatchStart() {
        dispatcher.dispatch(MessageCode.START, info);
    }

    private void dispatchBefore() {
        dispatcher.dispatch(MessageCode.BEFORE, info);
    }

    private void dispatchAfter() {
        dispatcher.dispatch(
                MessageCode.AFTER,
                info,
                new File(info.getDir(), manager.getFileNameGenerator().hash(info.getUrl()))
        );
    }
}
