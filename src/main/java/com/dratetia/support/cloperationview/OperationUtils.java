/*
 * Static helpers that OperationView relies on. parseSize reads the pixel size embedded in an image
 * name, so the view can set its layout ratio before the image loads. isContextAlive lets async
 * callbacks skip work once the owning Activity is gone. isGifUrl chooses between the GIF download
 * path and Glide.
 */
package com.dratetia.support.cloperationview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OperationUtils {
    // 生成图片尺寸的类似图片名字: 690_505.s.jpg
    private static final Pattern SIZE_PATTERN = Pattern.compile("(\\d+_\\d+\\.)");

    /**
     * 从img的 src 字段解析图片尺寸
     *
     * @param img 例如 690_505.s.jpg
     */
    public static ImageSize parseSize(String img) {
        // A non-null size is returned in every case; fields that could not be parsed, or input
        // with no match, stay 0.
        ImageSize sz = new ImageSize();
        if (!TextUtils.isEmpty(img)) {
            Matcher matcher = SIZE_PATTERN.matcher(img);
            if (matcher.find()) {
                // The group keeps the trailing dot: for 690_505.s.jpg it is "690_505.", split into
                // "690" and "505.".
                String[] parts = matcher.group().split("_");
                try {
                    sz.width = Integer.valueOf(parts[0]);
                    // Float.valueOf accepts "505." with its dot and intValue gives 505, where
                    // Integer.valueOf would throw.
                    sz.height = Float.valueOf(parts[1]).intValue();
                } catch (Exception e) {
                }
            }
        }
        return sz;
    }

    /**
     * 用于检测 Context 所属 Activity 是否被销毁
     *
     * @param context Context 实例
     * @return 若所属 Activity 不是已经被销毁了.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }

        boolean isAlive = true;
        // Off the main thread, or for an Application, the context is counted as alive.
        if (Util.isOnMainThread() && !(context instanceof Application)) {
            // Activity is itself a ContextWrapper, so it has to be tested before the unwrapping
            // branch.
            if (context instanceof FragmentActivity || context instanceof Activity) {
                Activity activity = (Activity) context;
                // isDestroyed needs API 17; below that an Activity always counts as alive.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (activity.isDestroyed()) {
                        isAlive = false;
                    }
                }
            } else if (context instanceof ContextWrapper) {
                // Other wrappers, such as a ContextThemeWrapper, are unwrapped until an Activity
                // or a non-wrapper is reached.
                return isContextAlive(((ContextWrapper) context).getBaseContext());
            }
        }

        return isAlive;
    }

    /**
     * 根据URL判断图片是否为gif
     */
    public static boolean isGifUrl(String url) {
        // Matches only when the whole string ends with .gif, in any letter case.
        return url != null && url.toLowerCase().endsWith(".gif");
    }
}
