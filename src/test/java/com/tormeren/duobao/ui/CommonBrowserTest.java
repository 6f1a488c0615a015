package com.tormeren.duobao.ui;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;

import cn.branonex.adstatistic.AdStatistics;
import cn.branonex.analytics.storage.DatabaseUtil;
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tormeren.duobao.ui.setting.SignedIn;
import com.tormeren.duobao.courier.session.SessionHelper;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.ui.login.LoginActivity;
import com.tormeren.duobao.widget.dialog.OpenApiAuthDialog;
import com.tormeren.duobao.widget.servicedialog.PokerRotateDialog;
import com.tormeren.duobao.wxapi.WXEntryActivity;
import com.tormeren.duobao.wxapi.WeChatHost;

import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalServer;

import android.app.Dialog;
import android.content.pm.PackageManager;
import com.dratetia.support.permission.PermissionManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;

import com.tormeren.duobao.CalendarHost;
import com.tormeren.duobao.CameraAndGallery;
import com.tormeren.duobao.ShareTargets;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;
import static com.tormeren.duobao.ui.PageScript.call;

/**
 * The in-app browser opened by its Courier route, and pages calling the app through the bridge as
 * a page does: by opening a jsbridge:// link, answered with a script call.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBrowserTest {
    private static final String PAGE = "http://127.0.0.1:9/rules.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private CommonBrowserActivity browser;

    private WebView open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("news_url", PAGE);
        assertTrue(Courier.getInstance().startActivity(from,
                new CourierRequest.Builder().module("main").page("browser").extras(extras).build()));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), started.getComponent().getClassName());
        browser = Robolectric.buildActivity(CommonBrowserActivity.class, started).setup().get();
        return browser.findViewById(R.id.browser_webview);
    }

    @Test
    public void routeOpensTheBrowserOnItsPage() {
        assertEquals(PAGE, shadowOf(open()).getLastLoadedUrl());
    }

    @Test
    public void copyLinkShareFillsTheClipboard() {
        WebView webView = open();
        call(webView, "jsbridge://onShare?share=%7B%22defaultShare%22%3A%7B%22title%22%3A%22t%22%2C%22link%22%3A%22http%3A%2F%2F127.0.0.1%2Finvite%22%7D%7D#shareDone");
        pick(EnumShareChannel.TYPE_COPY_LINK);
        ClipboardManager clipboard = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Taps the channel in the share dialog that the page opened. */
    private static void pick(EnumShareChannel channel) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShareItem) grid.getAdapter().getItem(i)).getChannel() == channel) {
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** A signed-out page asks for sign-in; the user signs in with WeChat and the page gets the user. */
    @Test
    public void pageSignsInThroughTheLoginScreen() throws Exception {
        WeChatHost.install(app);
        WebView webView = open();
        call(webView, "jsbridge://requestLogin?come_from=rules#loggedIn");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class.getName())).setup().get();
        ((CheckBox) login.findViewById(R.id.checkbox_view)).setChecked(true);
        login.findViewById(R.id.fl_login).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "page-user";
        resp.state = "clshare";
        answerWeChat(resp);
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("loggedIn("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("loggedIn({\"code\":1") && js.contains("\"uid\":\"" + UserPrefs.getUID(app) + "\""));
    }

    /** The user closes the sign-in screen; the page that asked hears the sign-in failed. */
    @Test
    public void pageHearsASignInClosedUnsigned() {
        WebView webView = open();
        call(webView, "jsbridge://requestLogin?come_from=rules#loggedIn");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class.getName())).setup().get();
        login.findViewById(R.id.back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("loggedIn({\"code\":-1"));
    }

    /** The start's statistics upload names the reward-video slot; a page finds the video there, plays it and gets the reward. */
    @Test
    public void pageRewardVideoPaysTheReward() throws Exception {
        WebView webView = playFoundAd();
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("played("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"result\":\"1\""));
    }

    /** The ad server's own video plays full screen; watched to the end, the page hears it was. */
    @Test
    public void pageServerVideoWatchedToTheEndAnswersThePage() throws Exception {
        LocalServer.set("ad.via.video", "video");
        try {
            WebView webView = playFoundAd();
            ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
            while (started.requestCode < 0) started = shadowOf(browser).getNextStartedActivityForResult(); // the page's own start
            Activity video = Robolectric.buildActivity(FullScreenVideoActivity.class, started.intent).setup().get();
            shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getOnCompletionListener().onCompletion(null);
            shadowOf(browser).receiveResult(started.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            assertTrue(js, js.startsWith("played(") && js.contains("\"result\":\"1\""));
        } finally {
            LocalServer.set("ad.via.video", "pangle");
        }
    }

    /** Opens a page that finds the reward-video slot the start's statistics upload names, and plays its ad. */
    private WebView playFoundAd() throws Exception {
        int uploads = LocalServer.counted("adstat.events");
        AdStatistics.EventRecorder.INSTANCE.dispatchType("2"); // as the start page does: the reply names the ad slots
        waitFor(() -> LocalServer.counted("adstat.events") > uploads);
        WebView webView = open();
        String ids = "";
        for (int i = 0; ids.isEmpty() && i < 5; i++) { // the server's own video is found once its creative is fetched
            String found = "found" + i;
            call(webView, "jsbridge://checkAd?adType=video#" + found);
            waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith(found + "("));
            ids = shadowOf(webView).getLastEvaluatedJavascript().replaceAll(".*\"ids\":\"([^\"]*)\".*", "$1");
        }
        assertFalse(ids.isEmpty());
        call(webView, "jsbridge://playAd?type=" + ids.split(",")[0] + "#played");
        return webView;
    }

    /** Signing out from the page clears the account and opens the sign-in screen. */
    @Test
    public void pageSignsOut() throws Exception {
        SignedIn.account();
        call(open(), "jsbridge://onLogout#out");
        assertFalse(UserPrefs.isLogin(app));
        next(LoginActivity.class.getName());
    }

    /** A user without a phone is sent to bind one; the bound phone comes back to the page. */
    @Test
    public void pageGetsThePhoneOnceBound() throws Exception {
        SignedIn.account();
        WebView webView = open();
        call(webView, "jsbridge://requestPhone#phone");
        next("com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity");
        SessionHelper.bindPhone(null, "13800000000");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("phone({\"code\":1") && js.contains("13800000000"));
    }

    /** An unbound user binds WeChat from the page; the page gets the binding. */
    @Test
    public void pageBindsWeChat() throws Exception {
        SignedIn.account();
        WeChatHost.install(app);
        WebView webView = open();
        call(webView, "jsbridge://checkWechatBind#bound");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-openid";
        resp.state = "clshare";
        answerWeChat(resp);
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("bound("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("bound({\"code\":1") && js.contains("\"oauthid\":\"wx-openid\""));
    }

    /** The page asks for open-API access; the user allows it and the page gets its token. */
    @Test
    public void pageGetsAnOpenApiTokenWhenAllowed() throws Exception {
        SignedIn.account();
        WebView webView = open();
        call(webView, "jsbridge://requestUnionAuth?uid=app-7#auth");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OpenApiAuthDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_confirm_ok).performClick();
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("auth("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("auth({\"code\":1") && js.contains("\"accessToken\""));
    }

    /** A share to WeChat sends the request to WeChat, and its answer reaches the page. */
    @Test
    public void weChatShareGoesToWeChat() throws Exception {
        WeChatHost.install(app);
        WebView webView = open();
        call(webView, "jsbridge://onShare?share=%7B%22channel%22%3A%22wxMessage%22%2C%22defaultShare%22%3A%7B%22title%22%3A%22t%22%2C%22link%22%3A%22http%3A%2F%2F127.0.0.1%2Finvite%22%7D%7D#shared");
        answerWeChat(new SendMessageToWX.Resp());
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("shared("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("shared({\"code\":1"));
    }

    /** A share to QQ goes to the QQ app as a send intent with the page's link. */
    @Test
    public void qqShareGoesToQQ() throws Exception {
        ShareTargets.install(app);
        WebView webView = open();
        call(webView, "jsbridge://onShare?share=%7B%22defaultShare%22%3A%7B%22title%22%3A%22t%22%2C%22link%22%3A%22http%3A%2F%2F127.0.0.1%2Finvite%22%7D%7D#shareDone");
        pick(EnumShareChannel.TYPE_QQ);
        Intent[] sent = {null};
        waitFor(() -> sent[0] != null || (sent[0] = shadowOf(browser).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mobileqq", sent[0].getPackage());
        assertEquals("t\nhttp://127.0.0.1/invite", sent[0].getStringExtra(Intent.EXTRA_TEXT));
        assertTrue("with the share picture", sent[0].hasExtra(Intent.EXTRA_STREAM));
    }

    /** A page's poker game opens the poker dialog with the page's cards. */
    @Test
    public void pageOpensThePokerDialog() {
        WebView webView = open();
        call(webView, "jsbridge://alert/poker?param=" + Uri.encode("{\"poker\":[\"1,1\",\"2,5\",\"3,9\",\"4,12\",\"1,13\"],\"number\":\"2\",\"video\":\"0\",\"text\":\"换两张\",\"money\":\"10\"}") + "#asked");
        Fragment page = browser.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page.getChildFragmentManager().findFragmentByTag(PokerRotateDialog.class.getCanonicalName()) instanceof PokerRotateDialog);
    }

    /** The page asks for a photo; the camera's picture is uploaded and its URL comes back. */
    @Test
    public void takenPhotoIsUploadedForThePage() throws Exception {
        WebView webView = open();
        call(webView, "jsbridge://showPhotoChooser?maxCount=1#photo");
        Intent camera = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(browser).receiveResult(camera, Activity.RESULT_OK, CameraAndGallery.answer(app, camera));
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("photo("));
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("photo({\"code\":1") && js.contains("pic\\/"));
    }

    /** A page's file input offers album or camera; the picture chosen in the album reaches the page. */
    @Test
    public void fileInputGetsThePictureChosen() throws Exception {
        WebView webView = open();
        Uri[][] chosen = {null};
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, new FileChooserParams()));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_box);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent album = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) album.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(browser).receiveResult(album, Activity.RESULT_OK, CameraAndGallery.answer(app, album));
        assertEquals(CameraAndGallery.PICTURE, chosen[0][0]);
    }

    /** A page's video input answers the page when the camera is refused. */
    @Test
    public void refusedCameraAnswersTheVideoInput() {
        WebView webView = open();
        Uri[][] chosen = {{}};
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris, new FileChooserParams() {
            public String[] getAcceptTypes() {
                return new String[]{"video/*"};
            }
        }));
        for (Fragment f : browser.getSupportFragmentManager().getFragments())
            if (f instanceof PermissionManager.RequestFragment)
                f.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, chosen[0]);
    }

    /** A page's file input for pictures. */
    private static class FileChooserParams extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    /** A call with a fractional number or broken share JSON is dropped, and the page goes on calling. */
    @Test
    public void malformedBridgeCallsAreDropped() {
        WebView webView = open();
        call(webView, "jsbridge://onViewportChanged?newScale=1.5&oldScale=1#zoom");
        call(webView, "jsbridge://onShare?share=%7Bbroken#shareDone");
        assertTrue(call(webView, "jsbridge://getLoginStatus#loginState").startsWith("loginState("));
    }

    /** Only the app's own sites get the location that a page asks for. */
    @Test
    public void locationGoesToTheAppsOwnSitesOnly() {
        WebChromeClient chrome = shadowOf(open()).getWebChromeClient();
        boolean[] allowed = {true, false};
        chrome.onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> allowed[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://siteone.example", (origin, allow, retain) -> allowed[1] = allow);
        assertFalse(allowed[0]);
        assertTrue(allowed[1]);
    }

    /** A signed-out page asking for the phone is refused, and no bind page opens. */
    @Test
    public void signedOutPageGetsNoPhone() {
        assertTrue(call(open(), "jsbridge://requestPhone#phone").startsWith("phone({\"code\":-1"));
        assertEquals(null, find("UpdateUserPhoneActivity"));
    }

    /** The page sets its title, a right menu that calls back, the status bar, and reads the safe area. */
    @Test
    public void pageDrivesItsChrome() {
        WebView webView = open();
        call(webView, "jsbridge://setPageTitle?title=%E8%A7%84%E5%88%99");
        assertTrue(hasText(browser.getToolbar(), "规则"));
        call(webView, "jsbridge://setRightMenu?title=%E5%B8%AE%E5%8A%A9&jsFunction=help#menu");
        MenuItem item = browser.getToolbar().getMenu().getItem(0);
        assertEquals("帮助", item.getTitle().toString());
        ((MenuItemImpl) item).invoke();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("menu({\"code\":1"));
        String js = call(webView, "jsbridge://setStatusBarMode?type=1#bar");
        assertTrue(js, js.contains("\"data\":{\"code\":1}"));
        assertTrue(call(webView, "jsbridge://getSafeAreaHeight#safe").matches("safe\\(.*\"height\":[1-9].*"));
    }

    /** A page's track event reaches the analytics table with its label. */
    @Test
    public void pageEventReachesAnalytics() throws Exception {
        call(open(), "jsbridge://onTrackEvent?event=db_page_rules&params=%E5%88%86%E4%BA%AB");
        waitFor(() -> {
            try (Cursor c = DatabaseUtil.getInstance(app).getReadableDatabase()
                    .rawQuery("select pjson from log where event_name = ?", new String[]{"db_page_rules"})) {
                return c.moveToFirst() && c.getString(0).contains("\"分享\":1");
            }
        });
    }

    /** A reminder is added to the calendar, found by its title and deleted. */
    @Test
    public void pageKeepsCalendarReminders() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        CalendarHost.install();
        WebView webView = open();
        assertTrue(call(webView, "jsbridge://addCalendarEvent?title=%E5%BC%80%E5%A5%96&startTime=1700000000000&remind=5#added").contains("\"data\":{\"code\":1}"));
        assertTrue(call(webView, "jsbridge://checkCalendarEvent?title=%E5%BC%80%E5%A5%96#has").contains("\"contain\":1"));
        assertTrue(call(webView, "jsbridge://deleteCalendarEvent?title=%E5%BC%80%E5%A5%96#gone").contains("\"data\":{\"code\":1}"));
        assertTrue(call(webView, "jsbridge://checkCalendarEvent?title=%E5%BC%80%E5%A5%96#has").contains("\"contain\":0"));
    }

    /** A page downloads a file with progress, and posts its html to the app's own site. */
    @Test
    public void pageDownloadsWithProgressAndPostsHtml() throws Exception {
        WebView webView = open();
        String file = Uri.encode(LocalServer.start() + "/img/game_300_300.png");
        call(webView, "jsbridge://startDownload?url=" + file + "&onProgress=progress&onError=failed");
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("\"progress\":100"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("progress({\"code\":1"));
        call(webView, "jsbridge://postHtml?url=" + Uri.encode("http://siteone.example/page/save") + "&html=%3Cp%3E1%3C%2Fp%3E#posted");
        waitFor(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("posted("));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("posted({\"code\":1"));
        java.lang.reflect.Field pages = LocalServer.class.getDeclaredField("PAGES");
        pages.setAccessible(true);
        assertEquals("the site keeps the posted page", "<p>1</p>", ((java.util.Map<?, ?>) pages.get(null)).get("page/save"));
    }

    private boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Intent next(String name) {
        Intent started = find(name);
        assertTrue(name + " was not started", started != null);
        return started;
    }

    /** The next started activity whose component ("package/class") contains name; others are passed over. */
    private Intent find(String name) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().flattenToString().contains(name)) {
                return i;
            }
        }
        return null;
    }

    /** The WeChat app takes the request sent to it and answers through the app's WXEntryActivity. */
    private void answerWeChat(BaseResp resp) throws Exception {
        Intent[] asked = {null};
        waitFor(() -> asked[0] != null || (asked[0] = find(WeChatHost.PACKAGE + "/")) != null);
        Robolectric.buildActivity(WXEntryActivity.class, WeChatHost.answer(app, resp)).setup();
    }
}
