package com.dratetia.support.download.listener;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * Does nothing on every event; completion is handed on to onDownloadSuccess, then onDownloaded.
 */
public class SimpleDownloadListener implements DownloadListener {
    @Override
    public void onAdded(DownloadInfo info) {
    }

    @Override
    public void onBefore(DownloadInfo info) throws DownloadException {
    }

    @Override
    public void onStarted(DownloadInfo info) {
    }

    @Override
    public void onAfter(DownloadInfo info, File file) throws DownloadException {
    }

    @Override
    public void onCompleted(DownloadInfo info, File file) {
        onDownloadSuccess(info, file);
    }

    public void onDownloadSuccess(DownloadInfo info, File file) {
        onDownloaded(info, file);
    }

    public void onDownloaded(DownloadInfo info, File file) {
    }

    @Override
    public void onCanceled(DownloadInfo info) {
    }

    @Override
    public void onFailed(DownloadInfo info, DownloadException e) {
    }

    @Override
    public void onPaused(DownloadInfo info) {
    }

    @Override
    public void onResumed(DownloadInfo info) {
    }

    @Override
    public void onProgress(DownloadInfo info, long current, long total) {
    }
}
