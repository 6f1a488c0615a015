/*
 * A bottom-anchored dialog with the update theme: the constructor inflates the share layout and
 * stretches the window to full width along the bottom edge, while show and dismiss only call
 * through to Dialog.
 */
package com.tormeren.duobao.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tormeren.duobao.R;

public class AppDialog extends Dialog {

    public AppDialog(Context context) {
        super(context, R.style.dialogUpdateTheme);
        initView();
    }

    private void initView() {

        setContentView(R.layout.widget_dialog_share);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width change only takes effect once the edited attributes are written back to the
        // window.
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
