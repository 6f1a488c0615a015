/*
 * Holds download settings and can only be built through Builder, because the constructor is
 * private. build() fills in any factory, storage checker, name hasher, repository or download
 * directory still unset, using defaults from DownloadHelper, then copies the builder's values
 * across. Construction also switches DownloadLogger on or off as a side effect. Other classes in
 * the package read the package-private fields directly.
 */
package com.dratetia.support.download;

import android.content.Context;

import com.dratetia.support.download.hash.NameHasher;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.log.DownloadLogger;
import com.dratetia.support.download.source.DataSource2;
import com.dratetia.support.download.storage.StorageChecker;
import com.dratetia.support.download.task.DownloaderFactory;

public final class DownloadConfig {


    /**
     * Maps a URL to the file name used under the download directory;
     * DownloadManager.getCompletedFile and TaskScheduler both look files up by this name.
     */
    final NameHasher fileNameGenerator;
    final DownloaderFactory downloaderFactory;
    final StorageChecker taskStore;
    /**
     * fillDefaults does not fill this field, so it stays null unless the builder holds a listener.
     */
    final DownloadListener listener;
    final DataSource2 repository;
    /**
     * The only non-final field; DownloadManager reads it directly and creates the directory on
     * demand.
     */
    String downloadDir;

    private DownloadConfig(Builder builder) {
        downloaderFactory = builder.downloaderFactory;
        taskStore = builder.taskStore;
        fileNameGenerator = builder.fileNameGenerator;
        listener = builder.listener;
        repository = builder.repository;
        downloadDir = builder.downloadDir;
        // Logging follows the builder's flag from the moment build() runs.
        DownloadLogger.setEnabled(builder.logEnabled);
    }


    /**
     * @return 获取下载文件地址
     */
    public String getDownloadDir() {
        return downloadDir;
    }

    /**
     * @return 获取下载文件名的生成规则
     */
    public NameHasher getFileNameGenerator() {
        return fileNameGenerator;
    }

    /**
     * @return 获取已下载文件存储检查器
     */
    public StorageChecker getTaskStore() {
        return taskStore;
    }

    public static class Builder {
        private DownloaderFactory downloaderFactory = null;
        private StorageChecker taskStore = null;
        private NameHasher fileNameGenerator = null;
        private DownloadListener listener = null;
        private DataSource2 repository = null;
        private String downloadDir = null;
        private Context context;
        private boolean logEnabled = false;


        public Builder(Context context) {
            // Keeps the application context, so the builder does not hold a shorter-lived context;
            // a null context throws NullPointerException.
            this.context = context.getApplicationContext();
        }

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public DownloadConfig build() {
            fillDefaults();
            return new DownloadConfig(this);
        }

        /**
         * Replaces only fields that are still null; the directory default needs the context stored
         * by the constructor.
         */
        private void fillDefaults() {
            if (downloaderFactory == null) {
                downloaderFactory = DownloadHelper.createDownloaderFactory();
            }
            if (taskStore == null) {
                taskStore = DownloadHelper.createTaskStore();
            }
            if (fileNameGenerator == null) {
                fileNameGenerator = DownloadHelper.createFileNameGenerator();
            }
            if (repository == null) {
                repository = DownloadHelper.createRepository();
            }
            if (downloadDir == null) {
                downloadDir = DownloadHelper.getDownloadDir(context);
            }
        }
    }
}
