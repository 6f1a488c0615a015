/*
 * Supplies the default collaborators for DownloadConfig.Builder and picks the default download
 * directory from the app's cache storage.
 */
package com.dratetia.support.download;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dratetia.support.download.hash.Md5NameHasher;
import com.dratetia.support.download.hash.NameHasher;
import com.dratetia.support.download.source.DataSource2;
import com.dratetia.support.download.source.LocalDataSource;
import com.dratetia.support.download.storage.DefaultStorageChecker;
import com.dratetia.support.download.storage.StorageChecker;
import com.dratetia.support.download.task.DownloaderFactory;
import com.dratetia.support.download.task.HttpDownloadTask;

import java.io.File;

class DownloadHelper {

    static NameHasher createFileNameGenerator() {
        return new Md5NameHasher();
    }


    static DownloaderFactory createDownloaderFactory() {
        return new HttpDownloadTask();
    }


    static StorageChecker createTaskStore() {
        return new DefaultStorageChecker();
    }

    static DataSource2 createRepository() {
        return LocalDataSource.getInstance();
    }

    /**
     * Uses the external cache when external storage reports mounted and write permission is
     * granted, otherwise the internal cache. If the chosen directory is null, it falls back to a
     * path built from the package name. The result always ends in "/downloads/"; for example,
     * cache dir "/x/cache" gives "/x/cache/downloads/".
     */
    static String getDownloadDir(Context mContext) {
        String state = "";
        try {
            // If this throws NullPointerException, state stays empty and the internal cache is
            // chosen.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            //外置存储卡挂载状态异常
        }
        File fileCacheRoot;
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)
                && hasStoragePermission(mContext)) {
            fileCacheRoot = mContext.getExternalCacheDir();
        } else {
            fileCacheRoot = mContext.getCacheDir();
        }
        if (fileCacheRoot == null) {
            fileCacheRoot = new File("/data/data/" + mContext.getPackageName() + "/cache/");
        }
        return fileCacheRoot.getPath() + "/downloads/";
    }

    private static boolean hasStoragePermission(Context context) {
        // Also counts as granted when the calling process holds the permission, not only this app.
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
