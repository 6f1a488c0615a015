/*
 * Returns the cache directory by passing the context straight to FileUtils.getCacheDir.
 */
package com.tormeren.duobao.utils;

import android.content.Context;

import com.dratetia.support.clutils.utils.FileUtils;

import java.io.File;

public class StorageUtils {
    public static File getCacheDir(Context context) {
        return FileUtils.getCacheDir(context);
    }
}
