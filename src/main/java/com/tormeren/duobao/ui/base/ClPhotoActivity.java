/*
 * Base activity for photo-taking screens: onCreate runs a fixed sequence of beforeCreate, the
 * super call, layout inflation, toolbar and dialog setup, optional local broadcast registration,
 * then initView and initData. Subclasses plug in through these hooks plus shouldRegisterReceiver
 * and onBroadcastReceived. The base hides the keyboard on pause, handles back presses and cleans
 * up the dialog and receiver on destroy. getTakePhoto exposes the photo library's options builder.
 */
package com.tormeren.duobao.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormeren.duobao.R;
import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.utils.DeviceWorkarounds;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.photomaster.CLPMPhotoActivity;
import com.dratetia.support.photomaster.CLPMTakePhotoOptions;

/**
 * 基础Activity
 */
public abstract class ClPhotoActivity extends CLPMPhotoActivity implements View.OnClickListener {
    static {
        // Runs once when the class loads, enabling vector drawables from resources for every
        // subclass before any layout is inflated.
        if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    protected final Handler handler = new Handler();
    protected ClToolbar toolbar;

    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Passed to shouldRegisterReceiver, which fills it with the actions to listen for.
     */
    private IntentFilter intentFilter = new IntentFilter();

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }
    };
    protected CustomApplication app;
    protected TipsDialog tips;

    /**
     * Hook that runs before super.onCreate, for work that must precede the framework's own setup.
     */
    protected void beforeCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);

        LogUtils.log( getClass().getSimpleName());
        // A zero layout id skips setContentView, leaving the subclass to set its content itself.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // The cast requires the application class to be CustomApplication and throws
        // ClassCastException otherwise.
        app = (CustomApplication) getApplication();
        tips = new TipsDialog(this);
        // The toolbar is optional: layouts without navigationBar leave it null, which this block
        // and setTitle check.
        toolbar = findViewById(R.id.navigationBar);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }


        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered only when the subclass opts in and has added actions to
        // intentFilter.
        if (shouldRegisterReceiver(intentFilter)) {
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

        // Views are initialised before initData, so data loading can use them.
        initView();
        initData(savedInstanceState);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * 返回layout id
     *
     * @return id
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // On devices flagged by DeviceWorkarounds, back calls finish() directly and skips the
        // default handling.
        if (DeviceWorkarounds.isOppoOldDevice()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void showKeyBoard(final View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, 0);
    }

    protected void hideKeyboard() {
        // Subclasses may override getFocusView to choose whose window token is used; with no
        // focused view nothing happens.
        View focusedView = getFocusView();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    protected View getFocusView() {
        return getCurrentFocus();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only the toolbar title changes; super.setTitle is not called, so the window title stays
        // as it is.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden before the activity pauses.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Exceptions from cancelling the dialog are swallowed so receiver unregistration and
        // super.onDestroy still run.
        try {
            if (tips != null) {
                tips.cancel();
            }
        } catch (Exception e) {
        }
        // Null only if onCreate did not reach the broadcast setup.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /*
    ****************************************
                    broadcast
    ****************************************
     */

    /**
     * subclass override this to make receiver take effect
     *
     * @param filter your intent filter, you should add your intent action to it
     * @return true if subclass override it.
     */
    protected boolean shouldRegisterReceiver(IntentFilter filter) {
        return false;
    }

    /**
     * onReceive methods, subclass may override this
     *
     * @param intent the intent record
     */
    protected void onBroadcastReceived(Intent intent) {

    }

    /**
     * 获取拍照的Builder
     *
     * @return Builder
     */
    public CLPMTakePhotoOptions.Builder getTakePhoto() {
        return takePhotoBuilder();
    }
}
