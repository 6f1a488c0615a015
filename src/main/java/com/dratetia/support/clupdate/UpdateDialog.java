/*
 * Prompt that presents an UpdateInfo: title, scrollable content and button labels come from it. A
 * forced upgrade hides the cancel button and makes the dialog non-cancelable. Confirm calls
 * onConfirm then onConfirmWithContext, cancel calls onCancel, and both dismiss afterwards; with no
 * listener the buttons just dismiss. show() refuses to display over a finishing or destroyed
 * Activity.
 */
package com.dratetia.support.clupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class UpdateDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private UpdateCallback listener;
    private UpdateInfo updateInfo;
    private Context context;

    public UpdateDialog(Context context, UpdateInfo info) {
        // The context is kept to hand to onConfirmWithContext and to check the host Activity in
        // show().
        super(context, R.style.clui_update_dialogUpdateTheme);
        updateInfo = info;
        this.context = context;
    }

    private void bindViews() {
        titleView = findViewById(R.id.clui_update_dialog_title);
        contentView = findViewById(R.id.clui_update_dialog_content);
        confirmButton = findViewById(R.id.clui_update_dialog_confirm_btn);
        cancelButton = findViewById(R.id.clui_update_dialog_cancel_btn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById looks up views in it;
        // setLayout then widens the window to full width with height fitting the content.
        setContentView(R.layout.clupdate_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        if (updateInfo.forceUpgrade) { // 强制升级
            cancelButton.setVisibility(View.GONE);
            // Back-key and outside-touch dismissal are turned off, and with cancel hidden, confirm
            // is the only button left.
            setCancelable(false);
        }

        titleView.setText(updateInfo.promptTitle);
        // Empty content keeps the layout's own text.
        if (!TextUtils.isEmpty(updateInfo.promptContent)) {
            contentView.setText(updateInfo.promptContent);
        }
        confirmButton.setText(updateInfo.promptConfirmButtonText);
        cancelButton.setText(updateInfo.promptCancelButtonText);

        // Lets long release notes scroll inside the TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(updateInfo);
                    // Both confirm callbacks run, in this order, before dismiss.
                    listener.onConfirmWithContext(context, updateInfo);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(updateInfo);
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Non-Activity contexts skip this check; isDestroyed is added only from API 17.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            boolean finished = activity.isFinishing();
            if (Build.VERSION.SDK_INT >= 17) {
                finished = finished || activity.isDestroyed();
            }

            if (finished) {
                return;
            }
        }
        // Any exception from showing is dropped, leaving no dialog on screen.
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }
}
