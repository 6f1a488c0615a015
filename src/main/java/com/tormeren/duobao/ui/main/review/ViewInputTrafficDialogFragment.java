/*
 * Dialog that asks for a traffic number and saves the text into app preferences. newInstance
 * stores a type in the arguments. onCreateView reads it to pick the title, and onApplyClick uses
 * it to pick the preference key: 1 means package setup and any other value means app throttling.
 * showIn adds or re-shows the dialog under a fixed tag, and onStart sizes its window. A successful
 * apply dismisses the dialog and then calls the optional DismissCallback.
 */
package com.tormeren.duobao.ui.main.review;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormeren.duobao.R;
import com.tormeren.duobao.app.AppStatusPrefs;
import com.dratetia.libraries.clui.tips.Tips;

public class ViewInputTrafficDialogFragment extends DialogFragment {

    protected View rootView;
    protected TextView titleView;
    protected EditText inputField;
    protected TextView applyButton;
    public static String TRAFFIC_TYPE_KEY = "traffic_type";
    // 1-设置套餐 其他-应用限流
    private int trafficType = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置dialog样式
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog_style);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_input_traffic_layout_view, container, false);
        titleView = rootView.findViewById(R.id.title_view);
        inputField = rootView.findViewById(R.id.et_input);
        // Expects arguments set as newInstance does; getInt returns 0 for a missing key, which
        // selects the throttling mode.
        trafficType = getArguments().getInt(TRAFFIC_TYPE_KEY);
        if (trafficType == 1)
            titleView.setText("设置套餐");
        else
            titleView.setText("应用限流");
        applyButton = rootView.findViewById(R.id.start_apply);
        applyButton.setOnClickListener(this::onApplyClick);
        return rootView;
    }

    private void onApplyClick(View view) {
        // Only zero-length input is rejected; the text is not parsed, so whatever characters were
        // typed are saved.
        if (inputField.getText().toString().isEmpty()) {
            Tips.show(view.getContext(), "请输入具体数值后再确认");
        } else {
            // 保存参数
            if (trafficType == 1) {
                AppStatusPrefs.putString(view.getContext(), AppStatusPrefs.flowSimpleCountKey, inputField.getText().toString());
            } else {
                AppStatusPrefs.putString(view.getContext(), AppStatusPrefs.flowTipCountKey, inputField.getText().toString());
            }
            // The state-loss variant lets the dismiss go through even after the host has saved its
            // state; the callback runs after the dismiss is requested.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onDismissed();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A cancel, such as the back key, closes the dialog without saving anything and without
        // calling the callback.
        setCancelable(true);
    }

    /**
     * Optional listener, notified only after a successful apply; when null, nobody is told.
     */
    private DismissCallback callback;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            //添加尺寸设置
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Window dialogWindow = getDialog().getWindow();
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            // Width is 80 percent of the screen width, e.g. 1080 px gives 864 px; the window
            // height is left as it was.
            wlp.width = (int) (dm.widthPixels * 0.8);
            wlp.gravity = Gravity.CENTER;
            getDialog().getWindow().setAttributes(wlp);
        }
    }


    public void showIn(FragmentManager manager) {
        FragmentTransaction trans = manager.beginTransaction();

        // Another fragment left under the same tag is removed first, so this dialog takes its
        // place.
        Fragment prevFragment = manager.findFragmentByTag("customDialogFragment");
        if (prevFragment != null && prevFragment != this) {
            trans.remove(prevFragment);
        }
        // An instance that is already added is only shown again, which avoids adding the same
        // fragment twice.
        if (isAdded()) {
            trans.show(this);
        } else {
            trans.add(this, "customDialogFragment");
        }
        // Commits even after the state has been saved, so the transaction can be lost if the
        // activity is recreated.
        trans.commitAllowingStateLoss();
    }

    public static ViewInputTrafficDialogFragment newInstance(int index) {
        ViewInputTrafficDialogFragment fragment = new ViewInputTrafficDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TRAFFIC_TYPE_KEY, index);
        fragment.setArguments(args);
        return fragment;
    }

    public DismissCallback getCallback() {
        return callback;
    }

    public void setCallback(DismissCallback callback) {
        this.callback = callback;
    }

    /**
     * Protected, so only code in this package or in subclasses can name this type.
     */
    protected interface DismissCallback {

        /**
         * 输入已保存并关闭对话框后的回调
         */
        void onDismissed();
    }

}
