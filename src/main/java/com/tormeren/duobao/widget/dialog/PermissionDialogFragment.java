/*
 * Shows a dialog whose one button first asks for READ_PHONE_STATE through PermissionManager. Once
 * that is granted, it sends the user to the system usage-access settings screen if the usage-stats
 * check fails. Each of the four permission outcomes dismisses the dialog with state loss allowed,
 * so no outcome leaves it open. onStart sizes the window to 80% of the screen width and centres
 * it, and showDialog puts this instance on screen under a fixed tag.
 */
package com.tormeren.duobao.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormeren.duobao.R;
import com.tormeren.duobao.utils.AppTrafficMonitor;
import com.dratetia.support.permission.PermissionManager;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionItem;

import java.util.List;

public class PermissionDialogFragment extends DialogFragment {

    protected View rootView;

    protected TextView startApplyButton;

    public PermissionDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle only affects a dialog that has not been built yet, and onCreate runs before the
        // dialog is created, so the no-title style and custom theme take effect here.
        super.onCreate(savedInstanceState);
        // create a new style for your dialog
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog_style);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment installs the returned view as the
        // dialog's content itself.
        rootView = inflater.inflate(R.layout.dialog_permission_layout, container, false);
        startApplyButton = rootView.findViewById(R.id.start_apply);
        // One monitor is built per view creation and captured by the click lambda, so every click
        // on this view reuses it.
        AppTrafficMonitor trafficMonitor = new AppTrafficMonitor(requireActivity());
        startApplyButton.setOnClickListener((v) -> onStartApplyClicked(trafficMonitor, v));
        return rootView;
    }

    private void onStartApplyClicked(AppTrafficMonitor trafficMonitor, View v) {
        //先申请读取手机状态，再检查权限
        PermissionManager.request(requireActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
            @Override
            public void onCancel() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onGranted(List<PermissionItem> arrayList) {
                dismissAllowingStateLoss();
                // Usage access is a special setting with no runtime prompt, so opening its
                // settings screen is the way to let the user switch it on; if the check already
                // passes, nothing more happens.
                if (!trafficMonitor.hasUsageStatsPermission(requireActivity())) {
                    Intent it = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    requireActivity().startActivity(it);
                }
            }

            @Override
            public void onDenied(List<PermissionItem> arrayList) {
                dismissAllowingStateLoss();
            }

            @Override
            public void onNeverAskAgain(List<PermissionItem> arrayList) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cancelable dialog can also be closed with the back key.
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get existing layout params for the window
        if (getDialog() != null) {
            // set width and gravity
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // For example, a 1080-pixel-wide screen gives a window 864 pixels wide; the cast
            // truncates any fraction.
            params.width = (int) (dm.widthPixels * 0.8);
            params.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(params);
        }
    }

    /**
     * Any other fragment under the same tag is removed first. This fragment is then shown if already
     * added, otherwise added. Committing with state loss avoids a throw after state is saved, but
     * the transaction may not survive a restore.
     */
    public void showDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same tag is used when adding below, so a different instance shown through this
        // method replaces the earlier one.
        Fragment prev = fragmentManager.findFragmentByTag("customDialogFragment");
        if (prev != null && prev != this) {
            ft.remove(prev);
        }
        if (isAdded()) {
            ft.show(this);
        } else {
            ft.add(this, "customDialogFragment");
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Each call returns a fresh instance with no arguments bundle.
     */
    public static PermissionDialogFragment getInstance() {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        return fragment;
    }
}
