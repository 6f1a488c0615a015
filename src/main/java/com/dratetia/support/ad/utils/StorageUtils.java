package com.dratetia.support.ad.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/** Provides application storage paths */
public abstract class StorageUtils {
    /**
     * Returns application cache directory. Cache directory will be on SD card
     * <i>("/Android/data/[app_package_name]/cache")</i> if card is mounted and the directory can be created. Else -
     * Android defines cache directory on device's file system.
     *
     * @param context Application context
     * @return Cache {@link File directory}.<br>
     * <b>NOTE:</b> Can be null if SD card cache is unavailable and
     * {@link Context#getCacheDir() Context.getCacheDir()} returns null.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        // External cache is tried only while storage is mounted. Otherwise, or if it can't be
        // created, the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * Returns application cache directory on SD card <i>("/Android/data/[app_package_name]/cache")</i>,
     * creating it with a ".nomedia" file if it doesn't exist.
     *
     * @param context       Application context
     * @return Cache {@link File directory}, or null if it can't be created
     */
    public static File getExternalCacheDirectory(Context context) {
        // The path is built by hand, for example
        // /storage/emulated/0/Android/data/com.example.app/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // .nomedia is written only when the directory is newly created. An existing directory
        // without it is left as is.
        if (!appCacheDir.exists()) {
            // Returning null here makes getCacheDirectory fall back to internal storage.
            if (!appCacheDir.mkdirs()) {
                Log.w("CacheDir", "Unable to create external cache directory");
                return null;
            }
            // A failed .nomedia write is only logged, and the directory is still returned.
            try {
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("CacheDir", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }
}
