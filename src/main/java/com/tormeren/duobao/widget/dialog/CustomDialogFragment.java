/*
 * A centered confirm/cancel prompt built as a DialogFragment. All text and styling come from the
 * arguments Bundle, which Builder or any caller fills with string keys. onActivityCreated reads
 * them after onCreateView has found the views, and applies each field only when it is present.
 * Both buttons route to onClick, which always closes the dialog before calling the positive or
 * negative listener. onStart sizes the window from widthMargin, and showDialog adds or re-shows
 * the fragment under a fixed tag, replacing another instance registered with that tag.
 */
package com.tormeren.duobao.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormeren.duobao.R;

import java.lang.ref.WeakReference;

/**
 * Function: 自定义提示框
 */

public class CustomDialogFragment extends DialogFragment implements View.OnClickListener {
    //跟view
    protected View rootView;
    /**
     * Held weakly so the fragment does not keep a detached activity alive.
     */
    protected WeakReference<Activity> activityRef;

    protected TextView titleView, detailView;
    //两个控件
    protected Button confirmButton, cancelButton;
    //正文
    protected TextView contentView;
    // 点击事件
    private DialogInterface.OnClickListener positiveListener, negativeListener;

    //宽度
    private int widthMargin = 60;
    /**
     * Read only inside the arguments branch of onActivityCreated, so it has no effect when no
     * arguments were set.
     */
    private boolean hideCancelButton = false;

    /**
     * No system title bar; the layout supplies its own title view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int them = R.style.custom_dialog_style;
        setStyle(DialogFragment.STYLE_NO_TITLE, them);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_custom_layout, container, false);

        titleView = rootView.findViewById(R.id.textview_title);
        contentView = rootView.findViewById(R.id.textview_content);
        detailView = rootView.findViewById(R.id.textview_detail);

        // Both buttons share this fragment as listener and are told apart by id in onClick.
        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = rootView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back presses and taps outside do not close the dialog; only the two buttons do.
        setCancelable(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // An empty or missing title hides the title view, whereas missing content leaves the
            // content view as the layout defines it.
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                // Color strings go through Color.parseColor; a malformed value throws and is
                // swallowed here, leaving the layout color. Font size keys missing from the Bundle
                // read as 0, which also keeps the layout size.
                try {
                    String titleColor = bundle.getString("titleColor");
                    if (!TextUtils.isEmpty(titleColor)) {
                        titleView.setTextColor(Color.parseColor(titleColor));
                    }
                } catch (Exception e) {
                }
                try {
                    float titleFontSize = bundle.getFloat("titleFontSize");
                    if (titleFontSize != 0) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
                    }
                } catch (Exception e) {
                }
                titleView.setText(bundle.getString("title"));
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bundle.getString("content"))) {
                try {
                    String contentColor = bundle.getString("contentColor");
                    if (!TextUtils.isEmpty(contentColor)) {
                        contentView.setTextColor(Color.parseColor(contentColor));
                    }
                } catch (Exception e) {
                }
                try {
                    float contentFontSize = bundle.getFloat("contentFontSize");
                    if (contentFontSize != 0) {
                        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentFontSize);
                    }
                } catch (Exception e) {
                }

                String content = bundle.getString("content");
                try {
                    // Without an explicit gravity, content longer than 16 characters is only
                    // vertically centered and so aligned to the start, while shorter text is fully
                    // centered. For example, a 10-character message is centered and a 30-character
                    // one is not. The length counts the raw string, HTML tags included.
                    int gravity = bundle.getInt("contentGravity", Gravity.NO_GRAVITY);
                    if (gravity == Gravity.NO_GRAVITY) {
                        if (content.length() > 16) {
                            contentView.setGravity(Gravity.CENTER_VERTICAL);

                        } else {
                            contentView.setGravity(Gravity.CENTER);
                        }
                    } else {
                        contentView.setGravity(gravity);
                    }

                } catch (Exception e) {

                }

                // Content and detail are passed through Html.fromHtml, so HTML tags in them are
                // applied rather than shown.
                contentView.setText(Html.fromHtml(content));

            }

            // The detail view is made visible only when detail text is given.
            if (!TextUtils.isEmpty(bundle.getString("detail"))) {
                detailView.setVisibility(View.VISIBLE);

                try {
                    String detailColor = bundle.getString("detailColor");
                    if (!TextUtils.isEmpty(detailColor)) {
                        detailView.setTextColor(Color.parseColor(detailColor));
                    }
                } catch (Exception e) {
                }
                try {
                    float detailFontSize = bundle.getFloat("detailFontSize");
                    if (detailFontSize != 0) {
                        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailFontSize);
                    }
                } catch (Exception e) {
                }

                try {
                    // A missing detailGravity reads as 0, which equals Gravity.NO_GRAVITY, so the
                    // layout gravity stays.
                    int gravity = bundle.getInt("detailGravity");
                    if (gravity != Gravity.NO_GRAVITY) {
                        detailView.setGravity(gravity);
                    }
                } catch (Exception e) {

                }

                String content = bundle.getString("detail");

                detailView.setText(Html.fromHtml(content));

            }

            if (!TextUtils.isEmpty(bundle.getString("buttonConfirmText"))) {
                confirmButton.setText(bundle.getString("buttonConfirmText"));
            }
            // A background resource of 0 means none was set and the layout background stays.
            if (bundle.getInt("buttonConfirmBackground", 0) != 0) {
                confirmButton.setBackgroundResource(bundle.getInt("buttonConfirmBackground", 0));
            }
            if (bundle.getInt("buttonCancelBackground", 0) != 0) {
                cancelButton.setBackgroundResource(bundle.getInt("buttonCancelBackground", 0));
            }
            if (!TextUtils.isEmpty(bundle.getString("buttonCancelText"))) {
                cancelButton.setText(bundle.getString("buttonCancelText"));
            }

            if (hideCancelButton) {
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void setPositiveButtonListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeButtonListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * Width is set here because the dialog window exists by onStart. Example: a 1080px wide screen
     * with density 3 and margin 60 gives 1080 - 180 = 900px.
     */
    @Override
    public void onStart() {
        super.onStart();
        //在这里获取宽度等
        if (getDialog() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            WindowManager.LayoutParams dialogWindowParams = getDialog().getWindow().getAttributes();
            dialogWindowParams.width = (int) (dm.widthPixels - widthMargin * dm.density);
            dialogWindowParams.gravity = Gravity.CENTER;

            getDialog().getWindow().setAttributes(dialogWindowParams);
        }
    }

    /**
     * Dismissal comes first and uses the state-loss variant, so a click after the activity saved
     * its state does not throw. The matching listener then receives the dialog and the button
     * constant.
     */
    @Override
    public void onClick(View view) {
        // 点击后自动关闭
        dismissAllowingStateLoss();

        switch (view.getId()) {
            case R.id.button_confirm: {//确定按钮
                if (positiveListener != null) {
                    positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
                break;
            }
            case R.id.button_cancel: {//取消按钮
                if (negativeListener != null) {
                    negativeListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            }
        }
    }

    /**
     * 设置边距
     *
     * @param widthMargin
     */
    public void setWidthMargin(int widthMargin) {
        // The margin is in dp and is read in onStart, so it must be set before the dialog starts.
        this.widthMargin = widthMargin;
    }

    /**
     * 弹框显示
     *
     * @param manager
     */
    public void showDialog(FragmentManager manager) {
        // A different fragment found under the shared tag is removed in the same transaction that
        // adds or shows this one.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag("customDialogFragment");
        if (prev != null && prev != this) {
            ft.remove(prev);
        }
        // An instance that is already added is shown again instead of being added twice.
        if (this.isAdded()) {
            ft.show(this);
        } else {
            ft.add(this, "customDialogFragment");
        }
        // Commits even after state is saved, at the cost of the change possibly being lost on
        // restore.
        ft.commitAllowingStateLoss();

    }

    /**
     * Fluent setter for the argument keys that onActivityCreated reads. Each call overwrites its
     * key, and build hands this same Bundle to the new fragment, so fragments built from one
     * Builder share it.
     */
    public static class Builder {
        private Bundle args = new Bundle();

        public Builder setContent(String content) {
            args.putString("content", content);
            return this;
        }

        public Builder setContentFontSize(float fontSize) {
            args.putFloat("contentFontSize", fontSize);
            return this;
        }

        public Builder setContentGravity(int gravity) {
            args.putInt("contentGravity", gravity);
            return this;
        }

        public Builder setConfirmText(String text) {
            args.putString("buttonConfirmText", text);
            return this;
        }

        public Builder setConfirmBackground(@DrawableRes int resId) {
            args.putInt("buttonConfirmBackground", resId);
            return this;
        }

        public Builder setCancelText(String text) {
            args.putString("buttonCancelText", text);
            return this;
        }


        public CustomDialogFragment build() {
            CustomDialogFragment dialogFragment = new CustomDialogFragment();
            dialogFragment.setArguments(args);
            return dialogFragment;
        }
    }
}
