package com.dratetia.libraries.clui.tips.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratetia.libraries.clui.R;

/**
 * Modal tip: a spinner with a text while work runs (showLoading), or a failure text that closes
 * itself after a short while (showFailure). dismiss()/cancel() close it.
 */
public class TipsDialog extends Dialog {

    private static final long FAILURE_SHOW_TIME = 1500;

    private final ProgressBar progress;
    private final TextView message;
    private final Runnable autoDismiss = this::dismiss;

    public TipsDialog(Context context) {
        super(context, R.style.clui_dialogTipsTheme);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        progress = new ProgressBar(context);
        layout.addView(progress);
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    public void showLoading(String text) {
        message.removeCallbacks(autoDismiss);
        progress.setVisibility(View.VISIBLE);
        message.setText(text);
        setCancelable(false);
        show();
    }

    public void showFailure(String text) {
        message.removeCallbacks(autoDismiss);
        progress.setVisibility(View.GONE);
        message.setText(text);
        setCancelable(true);
        show();
        message.postDelayed(autoDismiss, FAILURE_SHOW_TIME);
    }
}
