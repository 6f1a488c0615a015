/*
 * Storage checks a download task makes before and after writing: free space, completeness,
 * directory creation.
 */
package com.dratetia.support.download.storage;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

public interface StorageChecker {
    boolean hasEnoughSpace(File file, long totalLength);

    boolean isComplete(File file, DownloadInfo info);

    /**
     * 创建目录
     *
     * @param path 目录路径
     * @return 目录已存在或创建成功
     */
    boolean createDirectory(String path);
}
