/*
 * Hosts a CommonBrowserFragment built from the launching intent's extras, with the page URL in the
 * news_url extra. The static launch path strips a url: marker and chooses between the in-app
 * router and this screen. The fragment also serves as the ActivityListener, so back presses and
 * activity results go to it first.
 */
package com.tormeren.duobao.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tormeren.duobao.R;
import com.tormeren.duobao.utils.UriRouter;
import com.dratetia.support.clutils.utils.StatusBarUtils;

public class CommonBrowserActivity extends BaseActivity {
  private ActivityListener listener;

  public CommonBrowserActivity() {
  }

  public static void startWithUrl(Context context, String url) {
    Intent intent = new Intent(context, CommonBrowserActivity.class);
    intent.putExtra("news_url", url);
    startWithIntent(context, intent);
  }

  @Deprecated
  public static void startWithIntent(Context context, Intent intent) {
    launch(context, intent, null);
  }

  /**
   * Does nothing when the context or intent is null or the URL is empty. Example: an extra of
   * url:X is written back as X before the browser starts.
   */
  public static void launch(Context context, Intent intent, Bundle bundle) {
    if (context != null && intent != null) {
      String url = intent.getStringExtra("news_url");
      if (!TextUtils.isEmpty(url)) {
        if (url.startsWith("url:")) {
          url = url.replace("url:", "");
          intent.putExtra("news_url", url);
        }

        // Non-http links are offered to the in-app router first; the browser opens only if it does not handle them
        if (url.startsWith("http") || url.startsWith("https") || !(context instanceof Activity) || !UriRouter.openUriWithBundle((Activity) context, Uri.parse(url), bundle)) {
          context.startActivity(intent);
        }
      }

    }
  }

  public void initViews() {
    this.hideNavigationIfRequested();
    CommonBrowserFragment fragment = CommonBrowserFragment.newInstance(this.getIntent().getExtras());
    // The fragment must implement ActivityListener; onActivityResult also casts it to Fragment.
    this.listener = fragment;
    // The synchronous commit attaches the fragment before any back press or result can arrive.
    this.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNowAllowingStateLoss();
  }

  private void hideNavigationIfRequested() {
    String url = this.getIntent().getStringExtra("news_url");
    if (url != null) {
      try {
        // The query flag cl_hide_nav=1 hides the toolbar and sets a translucent status bar with
        // colour 0. For an opaque URI, getQueryParameter throws UnsupportedOperationException,
        // which leaves the bars unchanged.
        if (TextUtils.equals("1", Uri.parse(url).getQueryParameter("cl_hide_nav"))) {
          this.getToolbar().setVisibility(View.GONE);
          StatusBarUtils.setTranslucentStatus(this, true);
          StatusBarUtils.setStatusBarColor(this, 0);
        }
      } catch (UnsupportedOperationException ignored) {
        ;
      }

    }
  }

  public void onBackPressed() {
    // The fragment handles back first; only a false return falls through to the default handling.
    if (!this.listener.onBackPressed()) {
      super.onBackPressed();
    }

  }

  // The page's reward video is started from this activity: its result goes on to the page's fragment
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ((Fragment) this.listener).onActivityResult(requestCode, resultCode, data);
  }

  public int getLayoutId() {
    return R.layout.activity_container;
  }

  public interface ActivityListener {
    boolean onBackPressed();
  }
}
