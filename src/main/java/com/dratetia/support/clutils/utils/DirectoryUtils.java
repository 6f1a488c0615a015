package com.dratetia.support.clutils.utils;

import android.content.Context;

import java.io.File;

public class DirectoryUtils {

    /** The app's own base folder: external files dir when available, else internal files dir. */
    public static File getBaseDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }
}
