package com.dratetia.support.clutils.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** Whether external storage is mounted (and writable when requireWritable). */
    public static boolean hasExternalStorage(boolean requireWritable) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) return true;
        return !requireWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static File getCacheDirectory(Context context) {
        return FileUtils.getCacheDir(context);
    }

    /** The folder saved pictures go to: Pictures/<package> in shared storage, made on demand. */
    public static File getImageDir(Context context) {
        File base = hasExternalStorage(true)
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : new File(context.getFilesDir(), "images");
        File dir = new File(base, context.getPackageName());
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
