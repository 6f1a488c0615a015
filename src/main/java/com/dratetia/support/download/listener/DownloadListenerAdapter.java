package com.dratetia.support.download.listener;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * Hands completion, failure and cancel on to onComplete, onError and onCancel.
 */
public class DownloadListenerAdapter extends SimpleDownloadListener {
    @Override
    public void onCompleted(DownloadInfo info, File file) {
        onComplete(info, file);
    }

    @Override
    public void onFailed(DownloadInfo info, DownloadException e) {
        onError(info, e);
    }

    @Override
    public void onCanceled(DownloadInfo info) {
        onCancel(info);
    }

    public void onComplete(DownloadInfo info, File file) {
    }

    public void onError(DownloadInfo info, DownloadException e) {
    }

    public void onCancel(DownloadInfo info) {
    }
}
