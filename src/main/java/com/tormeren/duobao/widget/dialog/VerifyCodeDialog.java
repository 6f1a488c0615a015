/*
 * Builds a captcha dialog in its constructor, with an input prefilled with the given value, skip
 * and apply buttons, and an image fetched from a URL together with a token. Skip closes the dialog
 * and then notifies the listener. Apply hands over the trimmed input and the stored token but
 * leaves the dialog open, so the caller closes it with closeDialog. The token stays null until the
 * image callback delivers both a bitmap and a token while the context is alive.
 */
package com.tormeren.duobao.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormeren.duobao.R;
import com.tormeren.duobao.utils.BitmapDownloader;
import com.dratetia.support.clutils.utils.AppStateUtils;
import com.dratetia.support.clutils.utils.DisplayUtils;

import kotlin.Unit;

public class VerifyCodeDialog extends Dialog {
    private TextView skipButton;
    private TextView applyButton;
    private ImageView captchaImage;
    private EditText verifyInput;
    /**
     * Passed to onApply as is, so a click before the image arrives sends null.
     */
    private String captchaToken;
    private BitmapDownloader imageFetcher = new BitmapDownloader();

    public interface VerifyListener {
        void onSkip();
        void onApply(String verifyCode, String laskeyNo);
    }

    /**
     * The context must be an Activity, because initView casts it to read the display width.
     */
    public VerifyCodeDialog(@NonNull Context context, String inputValue, String imageUrl, VerifyListener listener) {
        super(context, R.style.custom_dialog_style);
        initView(context, inputValue, imageUrl, listener);
    }

    private void initView(Context context, String inputValue, String imageUrl, VerifyListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_normal_tip_view, null);
        captchaImage = dialogView.findViewById(R.id.image);
        verifyInput = dialogView.findViewById(R.id.et_verify);
        skipButton = dialogView.findViewById(R.id.tv_skip);
        applyButton = dialogView.findViewById(R.id.tv_apply);

        setContentView(dialogView);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        // The window takes 80% of the display width, e.g. 864 pixels on a 1080-pixel display.
        windowParams.width = (int) (display.getWidth() * 0.8);
        dialogWindow.setAttributes(windowParams);

        verifyInput.setText(inputValue);
        if (!TextUtils.isEmpty(inputValue)) {
            verifyInput.setSelection(inputValue.length());
        }

        skipButton.setOnClickListener(v -> onSkipClicked(listener, v));
        applyButton.setOnClickListener(v -> onApplyClicked(listener, v));

        // The fetch starts during construction, so its callback can run after the dialog's context
        // is gone, which onCaptchaLoaded checks for.
        imageFetcher.loadBitmap(imageUrl, (bitmap, laskeyNo) -> onCaptchaLoaded(bitmap, laskeyNo));
    }

    private void onSkipClicked(VerifyListener listener, View view) {
        closeDialog();
        if (listener != null) {
            listener.onSkip();
        }
    }

    private void onApplyClicked(VerifyListener listener, View view) {
        if (listener != null) {
            listener.onApply(verifyInput.getText().toString().trim(), captchaToken);
        }
    }

    /**
     * Returns Unit to fit the Kotlin function type of the loader callback; a missing bitmap or
     * token leaves the current image and token unchanged.
     */
    private Unit onCaptchaLoaded(Bitmap bitmap, String laskeyNo) {
        if (bitmap == null || laskeyNo == null) {
            return null;
        }

        if (!AppStateUtils.isContextDestroyed(getContext())) {
            captchaImage.setImageBitmap(scaleBitmap(bitmap));
            captchaToken = laskeyNo;
        }
        return null;
    }

    public void closeDialog() {
        if (isShowing())
            this.dismiss();
    }


    /**
     * Scales the image so its height becomes the pixel size of 40 dp held in newWidth, with the
     * width scaled by about the same factor. Example: 200x50 with newWidth 120 gives a y factor of
     * 2.4 and an integer target width of 480, so an x factor of 2.4 and a 480x120 result. The
     * integer division can make the x factor slightly smaller when the numbers do not divide
     * evenly.
     */
    public Bitmap scaleBitmap(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        int newWidth = DisplayUtils.dp2px(40.0F);
        float scaleWidth = ((float) newWidth) / height;
        Matrix m = new Matrix();
        m.postScale((float)((width * newWidth / height))/width, scaleWidth);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, width, height, m, true);
    }
}
