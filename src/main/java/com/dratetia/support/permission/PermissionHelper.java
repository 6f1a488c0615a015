package com.dratetia.support.permission;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.dratetia.support.permission.model.PermissionItem;

import java.util.List;

/**
 * Asks for one permission and answers yes or no; a refusal is explained with the permission's
 * label ("相机权限"...).
 */
public class PermissionHelper {

    public interface OnRequestPermissionListener {
        void onPermissionRequestFinish(boolean success);
    }

    public interface PermissionCallback {
        void callBack(boolean isGranted);
    }

    public static void requestPermission(Context context, String permission, String label,
                                         OnRequestPermissionListener listener) {
        request(context, permission, label, granted -> {
            if (listener != null) listener.onPermissionRequestFinish(granted);
        });
    }

    public static void requestPermission(Context context, String permission, String label,
                                         PermissionCallback callback) {
        request(context, permission, label, callback);
    }

    private static void request(final Context context, String permission, final String label,
                                final PermissionCallback result) {
        PermissionManager.request(context, new String[]{permission},
                new com.dratetia.support.permission.callback.PermissionCallback() {
                    @Override
                    public void onGranted(List<PermissionItem> granted) {
                        if (result != null) result.callBack(true);
                    }

                    @Override
                    public void onDenied(List<PermissionItem> denied) {
                        refused(context, "未获得" + label + "，无法使用该功能");
                    }

                    @Override
                    public void onNeverAskAgain(List<PermissionItem> blocked) {
                        refused(context, "未获得" + label + "，请在系统设置中开启");
                    }

                    @Override
                    public void onCancel() {
                        if (result != null) result.callBack(false);
                    }

                    private void refused(Context ctx, String msg) {
                        Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if (result != null) result.callBack(false);
                    }
                });
    }

    /** Passes an activity's permission results on to the request that asked. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        PermissionManager.dispatch(activity, requestCode, permissions, grantResults);
    }
}
