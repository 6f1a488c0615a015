/*
 * Helpers that check whether every given runtime permission is granted and that request a set of
 * permissions from an Activity.
 */
package com.dratetia.module.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratetia.support.clutils.utils.LogUtils;

public class PermissionUtils {

    /**
     * 检查是否存在权限
     *
     * @param context     Context
     * @param permissions 权限字符串
     * @return 是否全部已授权
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty list logs an error and counts as not granted.
        if (permissions.length <= 0) {
            LogUtils.e("WTF! no permission?");
            return false;
        }

        for (String permission : permissions) {
            // Stops at the first permission that is not granted and logs its name.
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                LogUtils.w("no permission: " + permission);
                return false;
            }
        }

        return true;
    }

    /**
     * 申请未授权的权限
     *
     * @param permissions 待授权的权限
     */
    public static void requestPermissions(Activity activity, int requestId, String... permissions) {
        if (permissions.length <= 0) {
            LogUtils.e("WTF! no permission?");
            return;
        }

        // The result arrives in the activity's onRequestPermissionsResult with this requestId.
        ActivityCompat.requestPermissions(activity, permissions, requestId);
    }
}
