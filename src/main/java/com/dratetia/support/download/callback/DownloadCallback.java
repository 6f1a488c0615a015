package com.dratetia.support.download.callback;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.SimpleDownloadListener;

import java.io.File;

/**
 * 下载结果回调: completion goes to onSuccess, failure to onFailure.
 */
public abstract class DownloadCallback extends SimpleDownloadListener {
    @Override
    public void onCompleted(DownloadInfo info, File file) {
        onSuccess(info, file);
    }

    @Override
    public void onFailed(DownloadInfo info, DownloadException e) {
        onFailure(info, e);
    }

    public abstract void onSuccess(DownloadInfo info, File file);

    public abstract void onFailure(DownloadInfo info, DownloadException e);
}
