/*
 * Static helpers that choose and create the app's cache directories and build timestamped file
 * names inside them. getCacheDirectory uses the external Android/data/<package>/cache directory
 * when external storage is mounted, and falls back to the internal cache dir. The video recording
 * and transcoding helpers make a subfolder there and fall back to the cache root if mkdir fails.
 * Temporary files go under a cheluntemp folder in the base directory from DirectoryUtils. The name
 * builders only form paths and never create the file itself.
 */
package com.tormeren.duobao.model.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dratetia.support.clutils.utils.DirectoryUtils;

import java.io.File;
import java.io.IOException;

/**
 * 内置存储目录工具
 *
 */
public class CacheDirectories {

  /**
   * The class has only static members, so it is never instantiated.
   */
  private CacheDirectories() {
  }

  private static File getCacheDirectory(Context context) {
    File externalCache = null;
    // A null from getExternalCacheDir also leads to the internal context.getCacheDir() fallback.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      externalCache = getExternalCacheDir(context);
    }
    return externalCache != null ? externalCache : context.getCacheDir();
  }

  private static File getFileDirectory(Context context) {
    return context.getFilesDir();
  }

  /**
   * 创建临时文件
   */
  public static File cearteTempFile(Context context) {
    return cearteTempFile(context, "tmp");
  }

  /**
   * 创建临时文件
   */
  public static File cearteTempFile(Context context, String ext) {
    File baseDir = DirectoryUtils.getBaseDirectory(context);
    if (baseDir != null) {
      File cacheDir = new File(baseDir, "cheluntemp");
      // With && binding tighter than ||, an existing directory is reused, and otherwise mkdir is
      // tried; if a plain file named cheluntemp is in the way, mkdir fails and the method returns
      // null.
      if (cacheDir.exists() && !cacheDir.isFile() || cacheDir.mkdir()) {
        // The name is the current millis plus the extension, as <millis>.tmp, so two calls in the
        // same millisecond get the same File.
        return new File(cacheDir, System.currentTimeMillis() + "." + ext);
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  private static File getExternalCacheDir(Context context) {
    // The path is built by hand as <external storage>/Android/data/<package>/cache rather than
    // taken from the Context.
    File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
    File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
    if (!appCacheDir.exists()) {
      if (!appCacheDir.mkdirs()) {
        Log.w("CacheDir", "Unable to create external cache directory");
        return null;
      }
      // The .cache marker is only tried just after the directory is created; if creating it fails,
      // this is logged and the directory is still returned.
      try {
        new File(appCacheDir, ".cache").createNewFile();
      } catch (IOException e) {
        Log.i("CacheDir", "Can't create \".cache\" file in application external cache directory");
      }
    }
    return appCacheDir;
  }

  /**
   * 视屏录制时视屏文件目录
   */
  public static File getVideoRecordCacheDirectory(Context context) {
    File cache = getCacheDirectory(context);
    File dir = new File(cache, "video");
    if (!dir.exists()) {
      if (dir.mkdir()) {
        return dir;
      }
    } else {
      return dir;
    }
    // Reached only when mkdir failed, so callers get the cache root and the file lands there
    // directly.
    return cache;
  }

  /**
   * 获取视屏录制缓存文件
   */
  public static String getVideoRecordCacheFileName(Context context) {
    // Gives <dir>/<millis>.mp4, where dir may be the cache root if the video subfolder could not
    // be made.
    return getVideoRecordCacheDirectory(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
  }

  /**
   * 转码时视屏文件目录
   */
  public static File getVideoTransCacheDirectory(Context context) {
    File cache = getCacheDirectory(context);
    File dir = new File(cache, "trans_video");
    if (!dir.exists()) {
      if (dir.mkdir()) {
        return dir;
      }
    } else {
      return dir;
    }
    return cache;
  }

  /**
   * 获取转码视屏缓存文件
   */
  public static String getVideoTransCacheFileName(Context context) {
    return getVideoTransCacheDirectory(context).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
  }
}
