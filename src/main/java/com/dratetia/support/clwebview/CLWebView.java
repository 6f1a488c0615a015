package com.dratetia.support.clwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's WebView with its JS bridge. A page calls the bridge by opening
 * "jsbridge://name?arg=value#callback": name is a BridgeListener method, each argument is the
 * query value named like the method's parameter (booleans as 1/true, lists comma-separated, the
 * share data as JSON), and a CallbackMsg argument answers to the function named by its query
 * value or, for the first one, by the fragment. Other jsbridge hosts and non-http links go to
 * onUriOpened. The answer is sent back with sendCallback.
 */
public class CLWebView extends WebView {
    private static final String TAG = "CLWebView";
    private static final Map<String, String[]> PARAMS = new HashMap<>();

    static {
        params("updateMenu", "support", "menus", "showNavigation", "hasBackButton", "hasRefresh");
        params("onShare", "callbackMsg", "share");
        params("requestLogin", "come_from", "callbackMsg");
        params("requestLoginFrom", "come_from", "color", "callbackMsg");
        params("onLogout", "callbackMsg");
        params("checkWechatBind", "callbackMsg");
        params("requestPhone", "callbackMsg");
        params("checkPhoneBound", "callbackMsg");
        params("openUrl", "url", "callbackMsg");
        params("openWechatWebview", "url", "callbackMsg");
        params("showPhotoChooser", "maxCount", "msg");
        params("getLastLocation", "callbackMsg");
        params("closeWindow", "callbackMsg");
        params("setNavigationVisible", "visible", "callbackMsg");
        params("setRefreshing", "start", "callbackMsg");
        params("onTrackEvent", "event", "params");
        params("setPageTitle", "title");
        params("setRightMenu", "title", "imgUrl", "jsFunction", "callbackMsg");
        params("getOpenApiToken", "uri");
        params("onCodeError", "callbackMsg");
        params("getLoginStatus", "callbackMsg");
        params("ensureLogin", "callbackMsg");
        params("requestUnionAuth", "uid", "callbackMsg");
        params("fetchOpenUid", "openId", "callbackMsg");
        params("closeActivity", "callbackMsg");
        params("addCalendarEvent", "title", "location", "desc", "startTime", "endTime", "remind", "allDay", "callbackMsg");
        params("checkCalendarEvent", "title", "callbackMsg");
        params("deleteCalendarEvent", "title", "callbackMsg");
        params("setStatusBarMode", "type", "callbackMsg");
        params("getSafeAreaHeight", "callbackMsg");
        params("postHtml", "url", "html", "callbackMsg");
        params("checkAd", "adType", "callbackMsg");
        params("playAd", "type", "callbackMsg");
        params("loadAds", "url", "callbackMsg");
        params("showAdOverlay", "html", "callbackMsg");
        params("dismissAdOverlay", "callbackMsg");
        params("startDownload", "url", "md5", "onProgress", "onError");
        params("onViewportChanged", "newScale", "oldScale", "callbackMsg");
        params("setCalendarTime", "year", "month", "callbackMsg");
        params("onLocationPicked", "callbackMsg");
        params("onDialogResult", "result", "callbackMsg", "callbackMsg1");
        params("onReminderSaved", "color", "content", "date", "time", "callbackMsg");
        params("onEventScheduled", "title", "content", "data", "beforeMinute", "childId", "callbackMsg");
        params("onCalendarShown", "callbackMsg");
        params("onSmsSent", "callbackMsg");
        params("onImageSaved", "title", "imgUrl", "callbackMsg");
        params("onFileSaved", "configType", "webUrl", "alert", "toastMsg", "callbackMsg");
        params("onVideoEvent", "videoType", "callbackMsg");
        params("onVideoSaved", "action", "webUrl", "alert", "toastMsg", "callbackMsg");
        params("onTextShared", "title", "shareText", "snsType", "imageUrl", "callbackMsg");
        params("onCameraStarted", "callbackMsg");
        params("onDownloadCanceled", "callbackMsg");
        params("onPhoneDialed", "callbackMsg");
        params("onMapOpened", "callbackMsg");
        params("onVoiceChanged", "enable", "callbackMsg");
    }

    private BridgeListener bridgeListener;

    public CLWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public CLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeClient());
        setWebChromeClient(new BridgeChromeClient());
    }

    public void setBridgeListener(BridgeListener listener) {
        this.bridgeListener = listener;
    }

    public static void evaluateJs(WebView webView, String js) {
        if (webView != null && !TextUtils.isEmpty(js)) {
            webView.evaluateJavascript(js, null);
        }
    }

    public void sendCallback(CallbackMsg msg) {
        if (msg != null && !TextUtils.isEmpty(msg.getName())) {
            evaluateJs(this, msg.toJs());
        }
    }

    /**
     * Hands the signed-in user to the pages of the current site as cookies.
     */
    public void syncLoginInfo(String userId, String acToken) {
        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "user_id=" + (userId == null ? "" : userId));
        cookies.setCookie(url, "ac_token=" + (acToken == null ? "" : acToken));
        cookies.flush();
    }

    /**
     * Returns true when the link was taken by the bridge or the listener.
     */
    boolean handleUri(Uri uri) {
        if (bridgeListener == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        if ("jsbridge".equals(scheme) && PARAMS.containsKey(uri.getHost())) {
            try {
                dispatch(uri);
            } catch (RuntimeException e) {
                Log.w(TAG, "bad bridge call: " + uri, e);
            }
        } else {
            bridgeListener.onUriOpened(uri);
        }
        return true;
    }

    private void dispatch(Uri uri) {
        String[] names = PARAMS.get(uri.getHost());
        for (Method method : BridgeListener.class.getMethods()) {
            if (!method.getName().equals(uri.getHost())) {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] args = new Object[types.length];
            boolean fragmentUsed = false;
            for (int i = 0; i < types.length; i++) {
                String value = uri.getQueryParameter(names[i]);
                Type type = types[i];
                if (type == CallbackMsg.class) {
                    if (value == null && !fragmentUsed) {
                        value = uri.getFragment();
                    }
                    fragmentUsed = true;
                    args[i] = CallbackMsg.build(value);
                } else if (type == int.class) {
                    args[i] = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
                } else if (type == boolean.class || type == Boolean.class) {
                    args[i] = "1".equals(value) || "true".equals(value);
                } else if (type == WebShareData.class) {
                    args[i] = value == null ? new WebShareData() : new Gson().fromJson(value, WebShareData.class);
                } else if (type == Uri.class) {
                    args[i] = value == null ? null : Uri.parse(value);
                } else if (type instanceof java.lang.reflect.ParameterizedType) {
                    args[i] = TextUtils.isEmpty(value) ? null : Arrays.asList(value.split(","));
                } else {
                    args[i] = value;
                }
            }
            try {
                method.invoke(bridgeListener, args);
            } catch (Exception e) {
                Log.w(TAG, "bridge call failed: " + uri, e);
            }
            return;
        }
    }

    private static void params(String method, String... names) {
        PARAMS.put(method, names);
    }

    private class BridgeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (bridgeListener != null) {
                bridgeListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (bridgeListener != null) {
                bridgeListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (bridgeListener != null) {
                bridgeListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (bridgeListener != null) {
                bridgeListener.onSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return bridgeListener == null ? null : bridgeListener.shouldInterceptUrl(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return bridgeListener == null ? null : bridgeListener.shouldInterceptRequest(view, request);
        }
    }

    private class BridgeChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (bridgeListener != null) {
                bridgeListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (bridgeListener != null) {
                bridgeListener.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return bridgeListener != null && bridgeListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            if (bridgeListener != null) {
                bridgeListener.onPermissionRequest(request);
            } else {
                request.deny();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (bridgeListener != null) {
                bridgeListener.onGeolocationPrompt(origin, callback);
            }
        }
    }

    /**
     * What the page can ask of the app, and the page's load events.
     */
    public interface BridgeListener {
        void updateMenu(boolean support, List<String> menus, boolean showNavigation, boolean hasBackButton, boolean hasRefresh);
        void onShare(CallbackMsg callbackMsg, WebShareData share);
        void requestLogin(String come_from, CallbackMsg callbackMsg);
        void requestLoginFrom(String come_from, String color, CallbackMsg callbackMsg);
        void onLogout(CallbackMsg callbackMsg);
        void checkWechatBind(CallbackMsg callbackMsg);
        void requestPhone(CallbackMsg callbackMsg);
        void checkPhoneBound(CallbackMsg callbackMsg);
        void openUrl(String url, CallbackMsg callbackMsg);
        void openWechatWebview(String url, CallbackMsg callbackMsg);
        void showPhotoChooser(int maxCount, CallbackMsg msg);
        void getLastLocation(CallbackMsg callbackMsg);
        void closeWindow(CallbackMsg callbackMsg);
        void setNavigationVisible(boolean visible, CallbackMsg callbackMsg);
        void setRefreshing(boolean start, CallbackMsg callbackMsg);
        void onTrackEvent(String event, String params);
        void setPageTitle(String title);
        void setRightMenu(String title, String imgUrl, String jsFunction, CallbackMsg callbackMsg);
        void getOpenApiToken(Uri uri);
        void onCodeError(CallbackMsg callbackMsg);
        void onUriOpened(Uri uri);
        void onProgressChanged(WebView view, int newProgress);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
        void onSslError(WebView view, SslErrorHandler handler, SslError error);
        void onPageStarted(WebView view, String url, Bitmap favicon);
        void onReceivedTitle(WebView view, String title);
        WebResourceResponse shouldInterceptUrl(WebView view, String url);
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
        String interceptText(WebView view, String url, boolean contains);
        void onPageFinished(WebView view, String url);
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
        void getLoginStatus(CallbackMsg callbackMsg);
        void ensureLogin(CallbackMsg callbackMsg);
        void requestUnionAuth(String uid, CallbackMsg callbackMsg);
        void fetchOpenUid(String openId, CallbackMsg callbackMsg);
        void onPermissionRequest(PermissionRequest request);
        void closeActivity(CallbackMsg callbackMsg);
        void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);
        void addCalendarEvent(String title, String location, String desc, String startTime, String endTime, String remind, Boolean allDay, CallbackMsg callbackMsg);
        void checkCalendarEvent(String title, CallbackMsg callbackMsg);
        void deleteCalendarEvent(String title, CallbackMsg callbackMsg);
        void setStatusBarMode(String type, CallbackMsg callbackMsg);
        void getSafeAreaHeight(CallbackMsg callbackMsg);
        void postHtml(String url, String html, CallbackMsg callbackMsg);
        void checkAd(String adType, CallbackMsg callbackMsg);
        void playAd(String type, CallbackMsg callbackMsg);
        void loadAds(String url, CallbackMsg callbackMsg);
        void showAdOverlay(String html, CallbackMsg callbackMsg);
        void dismissAdOverlay(CallbackMsg callbackMsg);
        void startDownload(String url, String md5, CallbackMsg onProgress, CallbackMsg onError);
        void onViewportChanged(int newScale, int oldScale, CallbackMsg callbackMsg);
        void setCalendarTime(String year, String month, CallbackMsg callbackMsg);
        void onLocationPicked(CallbackMsg callbackMsg);
        void onDialogResult(String result, CallbackMsg callbackMsg, CallbackMsg callbackMsg1);
        void onReminderSaved(String color, String content, String date, String time, CallbackMsg callbackMsg);
        void onEventScheduled(String title, String content, String data, String beforeMinute, String childId, CallbackMsg callbackMsg);
        void onCalendarShown(CallbackMsg callbackMsg);
        void onSmsSent(CallbackMsg callbackMsg);
        void onImageSaved(String title, String imgUrl, CallbackMsg callbackMsg);
        void onFileSaved(String configType, String webUrl, String alert, String toastMsg, CallbackMsg callbackMsg);
        void onVideoEvent(String videoType, CallbackMsg callbackMsg);
        void onVideoSaved(String action, String webUrl, String alert, String toastMsg, CallbackMsg callbackMsg);
        void onTextShared(String title, String shareText, String snsType, String imageUrl, CallbackMsg callbackMsg);
        void onCameraStarted(CallbackMsg callbackMsg);
        void onDownloadCanceled(CallbackMsg callbackMsg);
        void onPhoneDialed(CallbackMsg callbackMsg);
        void onMapOpened(CallbackMsg callbackMsg);
        void onVoiceChanged(String enable, CallbackMsg callbackMsg);
    }
}
