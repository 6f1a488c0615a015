/*
 * Contract for a resumable download task: start runs it with progress callbacks, pause and cancel
 * stop it, and newTask yields a fresh task.
 */
package com.dratetia.support.download.task;

import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

/**
 * 下载任务
 * 支持断点续传
 */
public interface Downloader extends DownloaderFactory {

    /**
     * Failures surface as DownloadException carrying an error code.
     */
    void start(DownloadInfo info, DownloadConfig config, ProgressListener listener) throws DownloadException;

    void pause();

    void cancel();

    Downloader newTask();

    interface ProgressListener {
        /**
         * 进度回调
         *
         * @param info          下载文件信息
         * @param progress      当前进度，单位：byte
         * @param totalProgress 总大小，单位：byte
         */
        void onProgress(DownloadInfo info, long progress, long totalProgress);
    }
}
