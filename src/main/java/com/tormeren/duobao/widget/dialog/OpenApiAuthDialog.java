/*
 * A centered permission-request dialog for an account. When account info is given, the constructor
 * inflates the layout, loads the account's logo, writes the request line with the account name and
 * adds one row per tip. The window is then sized to most of the screen width. Callers attach click
 * handlers to the two buttons through the chaining setters, which work right after construction
 * because the views are already found.
 */
package com.tormeren.duobao.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.model.auth.AccountInfo;
import com.dratetia.support.climageloader.ImageConfig;
import com.dratetia.support.climageloader.ImageLoader;
import com.dratetia.support.clutils.utils.AndroidUtils;

public class OpenApiAuthDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private ImageView logoView;
    private LinearLayout tipsLayout;
    private Button cancelButton;
    private Button okButton;

    private AccountInfo accountInfo;

    public OpenApiAuthDialog(Context context, AccountInfo accountInfo) {
        super(context, R.style.custom_dialog_style);

        this.accountInfo = accountInfo;
        initView();
    }

    private void initView() {
        setContentView(R.layout.widget_custom_openapi_auth_dialog);
        titleView = findViewById(R.id.dialog_common_title);
        logoView = findViewById(R.id.dialog_common_logo);
        contentView = findViewById(R.id.dialog_common_content);
        tipsLayout = findViewById(R.id.dialog_common_tips);
        cancelButton = findViewById(R.id.dialog_common_confirm_cancel);
        okButton = findViewById(R.id.dialog_common_confirm_ok);

        if (accountInfo != null) {


            // A light grey placeholder fills the logo view until the image arrives.
            ImageConfig imageConfig = new ImageConfig.ImageConfigBuilder()
                    .view(logoView)
                    .url(accountInfo.logo)
                    .placeholder(new ColorDrawable(0xFFE9E9E9))
                    .build();
            ImageLoader.displayImage(getContext(), imageConfig);




            contentView.setText(accountInfo.name + "向你申请以下权限");

            // Each tip becomes its own 12sp grey line prefixed with a dot, added in array order; a
            // null tips array adds none.
            if (accountInfo.tips != null) {
                for (int i = 0; i < accountInfo.tips.length; i++) {
                    TextView textView = new TextView(getContext());
                    textView.setText("・" + accountInfo.tips[i]);
                    textView.setTextColor(0xFF818181);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tipsLayout.addView(textView);
                }
            }
        }

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            int width = AndroidUtils.getDisplayWidth(getContext());
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // The window takes 80% of the display width, so 1080px becomes 864px. A result of 50px
            // or less falls back to WRAP_CONTENT.
            width = (int) (width * 0.8f);
            width = width <= 50 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
            layoutParams.width = width;

            dialogWindow.setAttributes(layoutParams);
        }
    }


    /**
     * The listener replaces any earlier one. Nothing in this class dismisses the dialog on click,
     * so the listener must do that if needed.
     */
    public OpenApiAuthDialog setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        return this;
    }

    public OpenApiAuthDialog setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }
}
