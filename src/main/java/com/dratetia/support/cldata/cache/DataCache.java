package com.dratetia.support.cldata.cache;

import android.content.Context;

import com.dratetia.support.clutils.utils.HttpUtils;

import java.io.File;

/**
 * The on-disk response cache of {@link com.dratetia.support.cldata.CLData}.
 */
public class DataCache {

    private final File dir;

    public DataCache(Context context) {
        dir = directory(context);
    }

    public static File directory(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), "cldata");
    }

    /** Drops every stored response. */
    public void clear() {
        okhttp3.Cache cache = com.dratetia.support.cldata.CLData.cache();
        if (cache != null) {
            try {
                cache.evictAll();
                return;
            } catch (Exception ignored) {
            }
        }
        HttpUtils.deleteDirectory(dir);
    }
}
