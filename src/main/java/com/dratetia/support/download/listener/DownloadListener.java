package com.dratetia.support.download.listener;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * 下载事件监听器. onBefore and onAfter run on the download thread and may fail the task by
 * throwing; the others are posted to the dispatcher's thread.
 */
public interface DownloadListener {
    void onAdded(DownloadInfo info);

    void onBefore(DownloadInfo info) throws DownloadException;

    void onStarted(DownloadInfo info);

    void onAfter(DownloadInfo info, File file) throws DownloadException;

    void onCompleted(DownloadInfo info, File file);

    void onCanceled(DownloadInfo info);

    void onFailed(DownloadInfo info, DownloadException e);

    void onPaused(DownloadInfo info);

    void onResumed(DownloadInfo info);

    void onProgress(DownloadInfo info, long current, long total);
}
