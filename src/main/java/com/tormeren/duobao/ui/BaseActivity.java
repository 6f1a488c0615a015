/*
 * Common base for the app's screens. onCreate runs a fixed sequence: preInit, the platform
 * onCreate, the content view from getLayoutId, application and dialog setup, the toolbar lookup,
 * optional local broadcast registration, then initViews and initData, so subclasses override these
 * hooks instead of onCreate. Broadcasts reach onBroadcastReceived only when shouldRegisterReceiver
 * fills the shared filter and returns true. onPause hides the keyboard, and onDestroy closes the
 * tips dialog and unregisters the receiver.
 */
package com.tormeren.duobao.ui;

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
import com.dratetia.libraries.clui.NoStatusBarActivity;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.clutils.utils.AppStateUtils;
import com.dratetia.support.clutils.utils.LogUtils;

public abstract class BaseActivity extends NoStatusBarActivity implements View.OnClickListener {
  protected ClToolbar toolbar;
  protected com.dratetia.libraries.clui.tips.dialog.TipsDialog tipsHelper;
  protected LocalBroadcastManager localBroadcastManager;
  protected CustomApplication app;
  protected final Handler handler = new Handler();
  private IntentFilter intentFilter = new IntentFilter();

  static {
    if (!AppCompatDelegate.isCompatVectorFromResourcesEnabled()) {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      BaseActivity.this.onBroadcastReceived(intent);
    }
  };

  protected abstract void initViews();

  public BaseActivity() {
  }

  protected abstract int getLayoutId();

  protected void initData(Bundle savedInstanceState) {
  }

  protected void preInit() {
  }

  /**
   * Subclasses add actions to the given filter and return true to receive them; the default
   * registers nothing.
   */
  protected boolean shouldRegisterReceiver(IntentFilter intentFilter) {
    return false;
  }

  protected void onBroadcastReceived(Intent intent) {
  }

  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate, so it must not rely on the window, the content view or any
    // field set below.
    this.preInit();
    super.onCreate(savedInstanceState);
    LogUtils.log(this.getClass().getSimpleName());
    int layout = this.getLayoutId();
    // A layout id of 0 skips setContentView, and toolbar may then be null, which setTitle and the
    // navigation wiring both tolerate.
    if (layout != 0) {
      this.setContentView(layout);
    }

    this.app = (CustomApplication) this.getApplication();
    this.tipsHelper = new com.dratetia.libraries.clui.tips.dialog.TipsDialog(this);
    this.toolbar = this.findViewById(R.id.navigationBar);
    if (this.toolbar != null) {
      this.toolbar.setNavigationOnClickListener((view) -> {
        this.onNavigationBack(view);
      });
    }

    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    if (this.shouldRegisterReceiver(this.intentFilter)) {
      this.localBroadcastManager.registerReceiver(this.receiver, this.intentFilter);
    }

    // initViews runs before initData, so data loading can use views that are already bound.
    this.initViews();
    this.initData(savedInstanceState);
  }

  private void onNavigationBack(View v) {
    this.finish();
  }


  public void onBackPressed() {
    // On devices that DeviceWorkarounds matches, back simply finishes the activity instead of
    // using the default handling.
    if (DeviceWorkarounds.isOppoOldDevice()) {
      this.finish();
    } else {
      super.onBackPressed();
    }

  }

  @Override
  public void onClick(View v) {

  }


  public void showKeyBoard(View editText) {
    ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
  }

  protected void hideKeyboard() {
    View view = this.getFocusedView();
    if (view != null) {
      ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

  }

  protected View getFocusedView() {
    return this.getCurrentFocus();
  }

  public void setTitle(CharSequence title) {
    if (this.toolbar != null) {
      this.toolbar.setTitle(title);
    }

  }

  public ClToolbar getToolbar() {
    return this.toolbar;
  }

  protected void onPause() {
    this.hideKeyboard();
    super.onPause();
  }

  public void finish() {
    super.finish();
  }


  protected void onDestroy() {
    try {
      if (this.tipsHelper != null) {
        this.tipsHelper.cancel();
      }
    } catch (Exception ignored) {
      ;
    }

    if (this.localBroadcastManager != null) {
      this.localBroadcastManager.unregisterReceiver(this.receiver);
    }

    super.onDestroy();
  }

  public final boolean isAppForeground() {
    return AppStateUtils.isAppActive(this);
  }
}
