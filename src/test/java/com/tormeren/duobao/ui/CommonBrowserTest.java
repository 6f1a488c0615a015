package com.tormeren.duobao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.model.ShareItem;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits in src/test/pending until the browser compiles (AdWebBridge with the ad classes, the
 * reward dialogs and VideoWrapper; DratetiaPtrRefresh; LoginHelper2): then it moves to
 * src/test/java unchanged. It passed against those pieces stood in.
 *
 * The in-app browser opened by its Courier route, and pages calling the app through the bridge as
 * a page does: by opening a jsbridge:// link, answered with a script call.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBrowserTest {
    private static final String PAGE = "http://127.0.0.1:9/rules.html";

    private WebView open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("news_url", PAGE);
        assertTrue(Courier.getInstance().startActivity(from,
                new CourierRequest.Builder().module("main").page("browser").extras(extras).build()));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), started.getComponent().getClassName());
        CommonBrowserActivity browser = Robolectric.buildActivity(CommonBrowserActivity.class, started).setup().get();
        return browser.findViewById(R.id.browser_webview);
    }

    private String call(WebView webView, String link) {
        webView.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void routeOpensTheBrowserOnItsPage() {
        assertEquals(PAGE, shadowOf(open()).getLastLoadedUrl());
    }

    @Test
    public void copyLinkShareFillsTheClipboard() {
        WebView webView = open();
        call(webView, "jsbridge://onShare?share=%7B%22defaultShare%22%3A%7B%22title%22%3A%22t%22%2C%22link%22%3A%22http%3A%2F%2F127.0.0.1%2Finvite%22%7D%7D#shareDone");
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShareItem) grid.getAdapter().getItem(i)).getChannel() == EnumShareChannel.TYPE_COPY_LINK) {
                grid.performItemClick(null, i, i);
            }
        }
        ClipboardManager clipboard = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signedOutPageLearnsItsLoginStatus() {
        String js = call(open(), "jsbridge://getLoginStatus#loginState");
        assertTrue(js, js.startsWith("loginState({\"code\":-1,\"msg\":\"用户未登陆\""));
    }

    @Test
    public void pageGetsTheCachedLocation() {
        com.dratetia.support.location.LocationPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pre_location_lat", "39.9").putString("pre_location_city", "北京").commit();
        String js = call(open(), "jsbridge://getLastLocation#where");
        assertTrue(js, js.startsWith("where({\"code\":1") && js.contains("\"city\":\"北京\""));
    }
}
