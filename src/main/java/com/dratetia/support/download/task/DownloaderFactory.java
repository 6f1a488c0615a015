package com.dratetia.support.download.task;

/**
 * Makes a fresh {@link Downloader} for each task; every Downloader is its own factory.
 */
public interface DownloaderFactory {
    Downloader newTask();
}
