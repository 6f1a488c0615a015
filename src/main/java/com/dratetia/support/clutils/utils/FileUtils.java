package com.dratetia.support.clutils.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** The external cache dir when there is one, else the internal cache dir. */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
