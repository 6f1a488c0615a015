/*
 * File-system checks for downloads: creating the save directory, treating a file as complete when
 * its length matches the expected total, and comparing free space in a file's parent directory
 * with a size.
 */
package com.dratetia.support.download.storage;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StatFs;

import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;

public class DefaultStorageChecker implements StorageChecker {


    @Override
    public boolean createDirectory(String path) {
        File directory = new File(path);
        return directory.exists() || directory.mkdirs();

    }

    @Override
    public boolean isComplete(File file, DownloadInfo info) {
        // An unknown total (-1) counts as complete without looking at the file.
        if (info.getTotalLength() == -1) return true;
        if (file.exists() && file.isFile() && file.length() == info.getTotalLength()) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public boolean hasEnoughSpace(File file, long totalLength) {
        // Parent directory is the text before the last '/', e.g. "/sdcard/dl/a.tmp" gives
        // "/sdcard/dl".
        File dir = new File(file.getPath().substring(0, file.getPath().lastIndexOf('/')));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Strict comparison, so space exactly equal to the size fails.
            return dir.getUsableSpace() > totalLength;
        }
        StatFs fs = new StatFs(dir.getPath());
        long availableBlocks = fs.getAvailableBlocks();
        int blocks = fs.getBlockSize();
        // availableBlocks is long, so the product is computed in long and does not overflow int.
        long usableSpace = availableBlocks * blocks;
        return usableSpace > totalLength;
    }
}
