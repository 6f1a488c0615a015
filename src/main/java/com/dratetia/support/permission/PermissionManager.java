package com.dratetia.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. On a FragmentActivity a headless fragment receives the result;
 * other activities must pass their results on through
 * {@link PermissionHelper#onRequestPermissionsResult}.
 */
public class PermissionManager {

    private static final int BASE_REQUEST_CODE = 0x5100;
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextCode = 0;

    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        Activity activity = findActivity(context);
        boolean allGranted = true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.onGranted(items(permissions));
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onCancel();
            return;
        }
        int code = BASE_REQUEST_CODE + (nextCode++ % 0xff);
        pending.put(code, callback);
        callback.onRequestStart();
        if (activity instanceof FragmentActivity
                && !((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = permissions;
            fragment.code = code;
            fm.beginTransaction().add(fragment, "cl_permission_" + code).commitNowAllowingStateLoss();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, code & 0xffff);
        }
    }

    /** Delivers a result; false when the request code is not one of ours. */
    static boolean dispatch(Activity activity, int code, String[] permissions, int[] results) {
        PermissionCallback callback = pending.get(code);
        if (callback == null) return false;
        pending.remove(code);
        List<PermissionItem> granted = new ArrayList<>();
        List<PermissionItem> denied = new ArrayList<>();
        List<PermissionItem> blocked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionItem item = new PermissionItem(permissions[i]);
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(item);
            } else if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                blocked.add(item);
            } else {
                denied.add(item);
            }
        }
        if (permissions.length == 0) {
            callback.onCancel();
        } else if (!blocked.isEmpty()) {
            callback.onNeverAskAgain(blocked);
        } else if (!denied.isEmpty()) {
            callback.onDenied(denied);
        } else {
            callback.onGranted(granted);
        }
        return true;
    }

    private static List<PermissionItem> items(String[] permissions) {
        List<PermissionItem> list = new ArrayList<>();
        for (String p : permissions) list.add(new PermissionItem(p));
        return list;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Asks once in onCreate and removes itself when the answer is in. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        int code;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null && savedInstanceState != null) {
                permissions = savedInstanceState.getStringArray("cl_permissions");
                code = savedInstanceState.getInt("cl_code");
                // recreated while the request is still showing: wait for its result
                if (permissions != null) return;
            }
            if (permissions == null) {
                // recreated without its request: nothing to ask
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, code & 0xffff);
        }

        @Override
        public void onSaveInstanceState(@NonNull android.os.Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putStringArray("cl_permissions", permissions);
            outState.putInt("cl_code", code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] results) {
            dispatch(getActivity(), code, perms, results);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
