/*
 * Implements the native side of an embedded browser's JavaScript bridge: CLWebView calls these
 * BridgeListener methods, and most of them do native work (login, sharing, picking photos, cached
 * location, calendar, account-linking network calls) and then reply by filling the supplied
 * CallbackMsg and passing it to dispatchCallback, which hands it to the web view on the main
 * thread. Replies that can only come later are held in fields and completed by entry points the
 * host fragment must forward: onActivityResult, onLoginResult, handleBindPhoneBroadcast and the
 * onPermission* methods. Page lifecycle and request interception go to an optional
 * WebRequestInterceptor, ad calls go to the AdWebBridge and WebViewDownloader, and onDestroy
 * cancels the outstanding network calls.
 */
package com.tormeren.duobao.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.branonex.user.storage.UserPrefs;

import com.tormeren.duobao.R;
import com.tormeren.duobao.api.ChezhuApi;
import com.tormeren.duobao.api.DynamicApi;
import com.tormeren.duobao.api.UploadApi;
import com.tormeren.duobao.api.WechatApi;
import com.tormeren.duobao.app.EventTracker;
import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.ShareDialog;
import com.tormeren.duobao.common.share.content.ShareContent;
import com.tormeren.duobao.courier.session.IntentLauncher;
import com.tormeren.duobao.event.LoginStateEvent;
import com.tormeren.duobao.extra.ad.AdWebBridge;
import com.tormeren.duobao.extra.ad.WebViewDownloader;
import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.SimpleResponse;
import com.tormeren.duobao.model.UploadResult;
import com.tormeren.duobao.model.auth.AccountInfo;
import com.tormeren.duobao.model.storage.CacheDirectories;
import com.tormeren.duobao.utils.DefaultDrawables;
import com.tormeren.duobao.utils.FileChooserHelper;
import com.tormeren.duobao.utils.ImageUtils;
import com.tormeren.duobao.utils.LoginHelper2;
import com.dratetia.support.permission.PermissionHelper;
import com.tormeren.duobao.utils.calendar.CalendarReminder;
import com.tormeren.duobao.widget.dialog.ButtonGridDialog;
import com.tormeren.duobao.widget.dialog.DialogItem;
import com.tormeren.duobao.widget.dialog.OpenApiAuthDialog;
import com.tormeren.duobao.widget.refresh.DratetiaPtrRefresh;
import com.dratetia.clshare.api.ShareApi;
import com.dratetia.clshare.api.ShareCallback;
import com.dratetia.libraries.clui.tips.Tips;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.cldata.NotNullableMap;
import com.dratetia.support.cldata.callback.SuccessCallback;
import com.dratetia.support.climageloader.ImageConfig;
import com.dratetia.support.climageloader.ImageLoader;
import com.dratetia.support.clutils.utils.AppStateUtils;
import com.dratetia.support.clutils.utils.DisplayUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.StatusBarUtils;
import com.dratetia.support.clutils.utils.StorageUtils;
import com.dratetia.support.clutils.utils.StringUtils;
import com.dratetia.support.clwebview.CLWebView;
import com.dratetia.support.clwebview.CallbackMsg;
import com.dratetia.support.clwebview.WebShareData;
import com.dratetia.support.compat.file.FileShareHelper;
import com.dratetia.support.location.LocationPrefs;
import com.dratetia.support.permission.PermissionManager;
import com.dratetia.support.permission.callback.PermissionCallback;
import com.dratetia.support.permission.model.PermissionItem;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommonBrowserBridge implements CLWebView.BridgeListener {
    /**
     * Main-thread handler used both to deliver callbacks from other threads and to hold the
     * refresh timeout, which is posted with refreshLayout as its token so setRefreshing(false) can
     * remove it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are written by updateMenu from the page's arguments; they are package-private, so
     * other classes in this package can read them.
     */
    boolean hasBackButton = false;
    boolean hasRefresh = false;
    private CommonBrowserFragment fragment;
    private Context context;
    private CLWebView webView;
    private ClToolbar toolbar;
    private WebRequestInterceptor interceptor;
    private ShareDialog shareManager;
    private ShareContent shareListener;
    private DratetiaPtrRefresh refreshLayout;
    private AdWebBridge adHandler;
    private WebViewDownloader adLoader;
    private String injectJs;
    /**
     * Chooser callbacks handed over by the WebView: the Uri[] form is answered by request codes 2
     * and 4, the single-Uri form by codes 1 and 3, and clearPendingCallbacks answers either with
     * null when the pick is abandoned.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileUploadCallback;
    /**
     * Page request waiting for a photo upload; set by showPhotoChooser and answered by uploadImage
     * or dispatchUploadFailure.
     */
    private CallbackMsg photoCallback;
    /**
     * Each of these page requests is answered in onActivityResult: carNo by code 5, scanValue by
     * 6, code8/9/10 by codes 8, 9 and 10, and name by 11.
     */
    private CallbackMsg carNoCallback;
    private CallbackMsg scanValueCallback;
    private CallbackMsg wxCallback;
    private CallbackMsg nameCallback;
    private CallbackMsg codeCallback10;
    private CallbackMsg codeCallback9;
    private CallbackMsg codeCallback8;
    /**
     * Set by onLogout and answered, then cleared, by onLoginResult when a successful login event
     * arrives.
     */
    private CallbackMsg loginCallback;
    private CallbackMsg uploadAltCallback;
    /**
     * File the camera app is told to write into; set just before the capture intent starts and
     * read and cleared for request codes 3 and 4.
     */
    private File cameraTempFile;
    /**
     * Chooses which callback an upload result goes to: true means uploadAltCallback, false means
     * photoCallback.
     */
    private boolean useAltUpload;
    /**
     * onPermissionGranted only starts an upload when this is 1001 or 1004; showPhotoChooser sets
     * it to 1001.
     */
    private int pendingRequestCode;
    private String pageTitle;
    private TipsDialog tipsDialog;
    /**
     * Kept so a repeated request, or onDestroy, can cancel the call still in flight.
     */
    private Call<ApiResponse<Map<String, String>>> unionUidCall;
    private Call<ApiResponse<AccountInfo>> unionAuthCall;
    private Call<ApiResponse<Map<String, String>>> unionAuthMapCall;
    /**
     * Set by requestPhone while the user binds a phone number; answered by
     * handleBindPhoneBroadcast.
     */
    private CallbackMsg pendingPhoneCallback;
    /**
     * When this is 1, updateMenu leaves the visibility of the "more" menu entry alone.
     */
    private int browserMode;
    /**
     * Lets the picker dialog's dismiss listener tell a dismissal after a choice from a plain
     * dismissal, which must answer the WebView with null.
     */
    private boolean pickerStarted;
    /**
     * When true, a scan result with a non-empty trans_id extra also carries transId back to the
     * page.
     */
    private boolean transIdRequired;

    /**
     * The context is read from the fragment once here, and Fragment.getContext() is null before
     * attachment, so the bridge must be built after the fragment is attached.
     */
    public CommonBrowserBridge(CommonBrowserFragment fragment, CLWebView clWebView, ClToolbar toolbar, AdWebBridge adWebBridge, WebViewDownloader webViewDownloader, int browserMode) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.webView = clWebView;
        this.toolbar = toolbar;
        this.adHandler = adWebBridge;
        this.adLoader = webViewDownloader;
        this.browserMode = browserMode;
        tipsDialog = new TipsDialog(this.fragment.getContext());
    }

    /**
     * Optional; every lifecycle and interception callback below checks for null and falls back to
     * default WebView behaviour when none is set.
     */
    public void setInterceptor(WebRequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Must be set before the page asks to share, since onShare uses it without a null check.
     */
    public void setShareManager(ShareDialog shareManager) {
        this.shareManager = shareManager;
    }

    /**
     * Must be set before updateMenu or onShare run; both use it without a null check.
     */
    public void setShareListener(ShareContent shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Required by setRefreshing, which uses it both as the widget and as the handler token.
     */
    public void setRefreshLayout(DratetiaPtrRefresh refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * The script URL is carried into every new browser window opened through openUrl.
     */
    public void setInjectJs(String jsUrl) {
        this.injectJs = jsUrl;
    }

    /**
     * Shows the toolbar entries the page asks for and forwards the rest as share channels.
     * Example: menus ["menu:openWithBrowser", "wxMessage"] shows open-with-browser, hides refresh,
     * leaves ["wxMessage"], so share is shown and the share content gets that one channel. A null
     * or empty list shows all three entries and clears the share content's menus.
     */
    @Override
    public void updateMenu(boolean support, List<String> menus, boolean showNavigation, boolean hasBackButton, boolean hasRefresh) {
        if (browserMode != 1) {
            toolbar.setMenuItemVisible(R.id.menu_browser_more, support);
        }
        this.hasBackButton = hasBackButton;
        if (menus != null && menus.size() > 0) {
            boolean hasBrowser = menus.contains("menu:openWithBrowser");
            toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, hasBrowser);
            boolean hasRefresh1 = menus.contains("menu:refresh");
            toolbar.setMenuItemVisible(R.id.sub_menu_refresh, hasRefresh1);
            // The two non-share entries are removed from the caller's own list, so only share
            // channels remain when it is handed to the share content.
            if (hasBrowser) {
                menus.remove("menu:openWithBrowser");
            }
            if (hasRefresh1) {
                menus.remove("menu:refresh");
            }
            // Share stays visible only if at least one channel is left after the removals.
            toolbar.setMenuItemVisible(R.id.sub_menu_share, menus.size() > 0);
            shareListener.setMenus(menus);
        } else {
            toolbar.setMenuItemVisible(R.id.sub_menu_open_with_browser, true);
            toolbar.setMenuItemVisible(R.id.sub_menu_refresh, true);
            toolbar.setMenuItemVisible(R.id.sub_menu_share, true);
            shareListener.setMenus(null);
        }
        this.hasRefresh = hasRefresh;
    }

    /**
     * The share content receives this request's callback and data before being installed as the
     * dialog's provider, so both the chooser and a direct share use this page's data. An empty
     * channel opens the chooser; a recognised channel shares straight to it; any other channel
     * starts nothing.
     */
    @Override
    public void onShare(CallbackMsg callbackMsg, WebShareData
            share) {
        shareListener.setCallback(callbackMsg);
        shareListener.setData(share);
        shareManager.setProvider(shareListener);
        if (TextUtils.isEmpty(share.channel)) {
            shareManager.show();
        } else {
            String type = share.channel;
            // "clMessage" maps to TYPE_CHEYOU; the other names map one-to-one to the channels
            // noted below.
            if ("clMessage".equals(type)) {
                shareManager.share(EnumShareChannel.TYPE_CHEYOU);
            } else if ("wxMessage".equals(type)) {
                // 微信好友
                shareManager.share(EnumShareChannel.TYPE_WEIXIN);
            } else if ("wxTimeline".equals(type)) {
                // 微信朋友圈
                shareManager.share(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
            } else if ("qq".equals(type)) {
                // QQ
                shareManager.share(EnumShareChannel.TYPE_QQ);
            } else if ("sina".equals(type)) {
                // 新浪微博
                shareManager.share(EnumShareChannel.TYPE_SINA);
            } else if ("sms".equals(type)) {
                // 短信
                shareManager.share(EnumShareChannel.TYPE_SMS);
            }
        }
    }

    /**
     * When login() returns true the page gets the user info at once; otherwise it waits for the
     * LoginCallback, where success fills user info and failure replies with result code -1.
     */
    @Override
    public void requestLogin(String come_from, final CallbackMsg
            callbackMsg) {
        final LoginHelper2 loginHelper2 = LoginHelper2.getInstance();
        if (loginHelper2.login(context, new LoginHelper2.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                fillLoginInfo(callbackMsg);
            }

            @Override
            public void onLoginFailure() {
                // 登录取消
                callbackMsg.setResultCode(-1);
                dispatchCallback(callbackMsg);
            }
        })) {
            fillLoginInfo(callbackMsg);
        }
    }

    /**
     * Same flow as requestLogin, but the caller's source tag and colour are passed to the login
     * screen in a Bundle under "come_from" and "mainColor".
     */
    @Override
    public void requestLoginFrom(String come_from, String color, final CallbackMsg
            callbackMsg) {
        Bundle bundle = new Bundle();
        bundle.putString("come_from", come_from);
        bundle.putString("mainColor", color);

        final LoginHelper2 loginHelper2 = LoginHelper2.getInstance();
        if (loginHelper2.login(context, bundle, new LoginHelper2.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                fillLoginInfo(callbackMsg);
            }

            @Override
            public void onLoginFailure() {
                // 登录取消
                callbackMsg.setResultCode(-1);
                dispatchCallback(callbackMsg);
            }


        })) {
            fillLoginInfo(callbackMsg);
        }
    }

    /**
     * Clears the stored user and opens the login flow; the page's reply waits in loginCallback
     * until onLoginResult sees a successful login.
     */
    @Override
    public void onLogout(CallbackMsg callbackMsg) {
        loginCallback = callbackMsg;
        com.tormeren.duobao.model.user.UserPrefs.clear(context);
        IntentLauncher.open(context);
    }

    /**
     * For a logged-in user, asks the server whether WeChat is bound. Code 1 with a data object
     * replies 1 with uid, oauthid and unionid; code 1 without data starts authorization and
     * binding through loginWithWechat; a null body or other code sends no reply. A logged-out user
     * gets -1 at once.
     */
    @Override
    public void checkWechatBind(final CallbackMsg callbackMsg) {
        if (com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            CLData.create(WechatApi.class).getWechatBind("YOUR_WECHAT_APP_ID").enqueue(new SuccessCallback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject resultJson = response.body();
                    if (resultJson != null && resultJson.has("code") && resultJson.get("code").getAsInt() == 1) {
                        if (resultJson.has("data")) {
                            JsonObject data = resultJson.getAsJsonObject("data");
                            callbackMsg.setResultCode(1);
                            callbackMsg.putString("wxappid", "YOUR_WECHAT_APP_ID");
                            callbackMsg.putString("uid", data.get("uid").getAsString());
                            callbackMsg.putString("oauthid", data.get("oauthid").getAsString());
                            callbackMsg.putString("unionid", data.get("unionid").getAsString());
                            dispatchCallback(callbackMsg);
                        } else {
                            loginWithWechat(callbackMsg);
                        }
                    }
                }
            });
        } else {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * Replies with the stored phone number, or -1 if logged out. An empty value or "0" counts as
     * no number: the request is parked in pendingPhoneCallback and the binding screen is opened,
     * and the reply comes from handleBindPhoneBroadcast.
     */
    @Override
    public void requestPhone(CallbackMsg callbackMsg) {
        if (!com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
            return;
        }

        String phone = UserPrefs.getPhone(context);
        if (TextUtils.isEmpty(phone) || "0".equals(phone)) {
            pendingPhoneCallback = callbackMsg;
            IntentLauncher.send(fragment.getActivity(), "");
        } else {
            callbackMsg.setResultCode(1);
            callbackMsg.putString("phone", phone);
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * Reports binding through a "code" value of 1 or 0, derived only from whether the stored phone
     * string is empty; the result code is left unchanged for a logged-in user.
     */
    @Override
    public void checkPhoneBound(CallbackMsg callbackMsg) {
        if (com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            String phone = UserPrefs.getPhone(context);
            callbackMsg.putInt("code", TextUtils.isEmpty(phone) ? 0 : 1);
            dispatchCallback(callbackMsg);
        } else {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * Opens the URL in a new CommonBrowserActivity, passing on the inject script; the page gets
     * result 1 as soon as the activity is started, not when the new page loads.
     */
    @Override
    public void openUrl(String url, CallbackMsg callbackMsg) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        if (!TextUtils.isEmpty(injectJs)) {
            intent.putExtra("extra_inject_js", injectJs);
        }
        CommonBrowserActivity.startWithIntent(context, intent);
        callbackMsg.setResultCode(1);
        dispatchCallback(callbackMsg);
    }

    /**
     * The callback is stored in wxCallback for a later reply once the request is sent; when WeChat
     * is not installed the page gets result 2 with a message straight away.
     */
    @Override
    public void openWechatWebview(String url, CallbackMsg callbackMsg) {
        wxCallback = callbackMsg;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            OpenWebview.Req request = new OpenWebview.Req();
            request.url = url;
            api.sendReq(request);
        } else {
            callbackMsg.setResultCode(2);
            callbackMsg.setResultMsg("微信未安装");
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * maxCount selects the flow: 0 shows an album/camera dialog, 1 opens the camera with crop, 2
     * opens the album with crop at size 200, and any other value does nothing. Picking only works
     * when the fragment is a PhotoFragment. The picked path reaches onPermissionGranted, where
     * pendingRequestCode 1001 sends it to uploadImage, and useAltUpload false makes photoCallback
     * the one answered.
     */
    @Override
    public void showPhotoChooser(int maxCount, final CallbackMsg msg) {
        useAltUpload = false;
        photoCallback = msg;
        pendingRequestCode = 1001;
        if (maxCount == 0) {
            ArrayList<DialogItem> dialogItems = new ArrayList<>();
            DialogItem item1 = new DialogItem();
            item1.setText("相册");
            DialogItem item2 = new DialogItem();
            item2.setText("拍照");
            dialogItems.add(item1);
            dialogItems.add(item2);
            final ButtonGridDialog dialog = new ButtonGridDialog(context, "选择图片", R.color.common_desc, dialogItems);
            dialog.setButtonListener(new ButtonGridDialog.OnButtonClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            if (fragment instanceof PhotoFragment) {
                                PhotoFragment photoFragment = (PhotoFragment) fragment;
                                photoFragment.getTakePhoto().album()
                                        .count(1)
                                        .start();
                            }
                            break;

                        case 1:
                            if (fragment instanceof PhotoFragment) {
                                PhotoFragment photoFragment = (PhotoFragment) fragment;
                                photoFragment.getTakePhoto().camera()
                                        .count(1)
                                        .options()
                                        .crop()
                                        .start();
                            }
                            break;
                    }
                    // The dialog closes after either choice; only the cancel button replies to the
                    // page, with result 2.
                    dialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    msg.setResultCode(2);
                    dispatchCallback(msg);
                }
            });
            dialog.show();
        } else if (maxCount == 1) {
            if (fragment instanceof PhotoFragment) {
                PhotoFragment photoFragment = (PhotoFragment) fragment;
                photoFragment.getTakePhoto().camera()
                        .count(1)
                        .options()
                        .crop().start();
            }
        } else if (maxCount == 2) {
            if (fragment instanceof PhotoFragment) {
                PhotoFragment photoFragment = (PhotoFragment) fragment;
                photoFragment.getTakePhoto().album()
                        .count(1)
                        .options()
                        .crop()
                        .size(200)
                        .start();
            }
        }
    }

    /**
     * Replies from the location cached in preferences rather than asking for a new fix. No cached
     * latitude gives -1; otherwise the other fields are read with null defaults, so missing keys
     * reach the page as null values.
     */
    @Override
    public void getLastLocation(CallbackMsg callbackMsg) {
        SharedPreferences prefs = LocationPrefs.getPreferences(context);
        String gcjLat = prefs.getString("pre_location_lat", null);
        if (TextUtils.isEmpty(gcjLat)) {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
            return;
        }
        String gcjLng = prefs.getString("pre_location_lng", null);
        String country = prefs.getString("pre_location_country", null);
        String province = prefs.getString("pre_location_province", null);
        String city = prefs.getString("pre_location_city", null);
        String district = prefs.getString("pre_location_district", null);
        String addressName = prefs.getString("pre_location_address", null);
        String adCode = prefs.getString("pre_location_adcode", null);
        String cityCode = prefs.getString("pre_location_city_code", null);
        callbackMsg.putString("gcjLat", gcjLat);
        callbackMsg.putString("gcjLng", gcjLng);
        callbackMsg.putString("gaodCityCode", cityCode);
        callbackMsg.putString("gdAdCode", adCode);
        callbackMsg.putString("country", country);
        callbackMsg.putString("province", province);
        callbackMsg.putString("city", city);
        callbackMsg.putString("district", district);
        callbackMsg.putString("address", addressName);
        callbackMsg.setResultCode(1);
        dispatchCallback(callbackMsg);
    }

    /**
     * The activity is finished before the reply is sent; dispatchCallback still delivers it as
     * long as the web view reference is set.
     */
    @Override
    public void closeWindow(CallbackMsg callbackMsg) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
        dispatchCallback(callbackMsg);
    }

    /**
     * Hiding the toolbar also makes the status bar translucent, so the page can draw up to the top
     * edge; showing it undoes that.
     */
    @Override
    public void setNavigationVisible(boolean visible, CallbackMsg callbackMsg) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        StatusBarUtils.setTranslucent(fragment.getActivity(), !visible);
        dispatchCallback(callbackMsg);
    }

    /**
     * Starting posts a timeout 20 seconds ahead, tagged with refreshLayout, that ends the refresh
     * and replies -1. Example: start at uptime T schedules T + 20000 ms; a stop before then
     * removes every runnable tagged with refreshLayout, ends the refresh and replies to the stop
     * request, while the start request is never replied to.
     */
    @Override
    public void setRefreshing(boolean start, final CallbackMsg callbackMsg) {
        if (start) {
            refreshLayout.autoRefresh();
            // 超时后结束刷新并回调失败
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                    callbackMsg.setResultCode(-1);
                    dispatchCallback(callbackMsg);
                }
            }, refreshLayout, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(20));
        } else {
            mainHandler.removeCallbacksAndMessages(refreshLayout);
            refreshLayout.refreshComplete();
            dispatchCallback(callbackMsg);
        }
    }

    @Override
    public void onTrackEvent(String event, String params) {
        EventTracker.trackEvent(context, event, params);
    }

    /**
     * The title is also kept in pageTitle besides being shown in the toolbar middle.
     */
    @Override
    public void setPageTitle(String title) {
        pageTitle = title;
        toolbar.setMiddleTitle(title);
    }

    /**
     * Replaces the toolbar's right side with one page-defined action. The whole menu is cleared
     * and any earlier custom icon is removed by id, so repeated calls never stack buttons. A text
     * title wins over an icon; with neither, the right side ends up empty. A tap runs jsFunction
     * as a call, e.g. "onMenu" becomes "onMenu();", and replies 1 on every tap using the same
     * callback.
     */
    @Override
    public void setRightMenu(String title, String imgUrl, final String jsFunction, final CallbackMsg callbackMsg) {
        toolbar.getMenu().clear();
        View customMenuButton = toolbar.findViewById(R.id.navigation_custom_img_menu);
        if (customMenuButton != null) {
            toolbar.removeView(customMenuButton);
        }
        if (!TextUtils.isEmpty(title)) {
            MenuItem item = toolbar.getMenu().add(0, 0, 0, title);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!TextUtils.isEmpty(jsFunction)) {
                        CLWebView.evaluateJs(webView, jsFunction + "();");
                    }
                    if (callbackMsg != null) {
                        callbackMsg.setResultCode(1);
                        dispatchCallback(callbackMsg);
                    }
                    return true;
                }
            });
        }
        // The icon path runs only when no title was given, so a title and an image never both
        // appear.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageView iconView = new ImageView(context);
                iconView.setId(R.id.navigation_custom_img_menu);
                // The icon is a 32dp square placed right and vertically centred with an 8dp right
                // margin; the fixed id lets the next call find and remove it.
                int widthIcon = DisplayUtils.dp2px(32.0F);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthIcon, widthIcon);
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.rightMargin = DisplayUtils.dp2px(8.0F);
                iconView.setLayoutParams(params);
                toolbar.addView(iconView);
                ImageConfig imageConfig = new ImageConfig.ImageConfigBuilder()
                        .url(imgUrl)
                        .into(iconView)
                        .placeholder(DefaultDrawables.grayBackground)
                        .build();
                ImageLoader.displayImage(context, imageConfig);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(jsFunction)) {
                            CLWebView.evaluateJs(webView, jsFunction + "();");
                        }
                        if (callbackMsg != null) {
                            callbackMsg.setResultCode(1);
                            dispatchCallback(callbackMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives the page login credentials and then reloads the given URI. A logged-in user is synced
     * immediately; otherwise login starts and the sync and reload happen only on success. Login
     * state here comes from the imported cn.branonex UserPrefs, while most other methods use the
     * fully qualified model.user.UserPrefs.
     */
    @Override
    public void getOpenApiToken(Uri uri) {
        if (UserPrefs.isLoggedIn(context)) {
            LogUtils.d("openApiGetToken: login");
            webView.syncLoginInfo(UserPrefs.getUserId(context), UserPrefs.getAcToken(context));
            webView.loadUrl(uri.toString());
        } else {
            LogUtils.d("openApiGetToken: start login");
            LoginHelper2.getInstance().login(context, new LoginHelper2.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    LogUtils.d("openApiGetToken: success");
                    webView.syncLoginInfo(UserPrefs.getUserId(context), UserPrefs.getAcToken(context));
                    webView.loadUrl(uri.toString());
                }
            });
        }
    }

    /**
     * Replies with result code 1 and a "code" string of "-1", so the page reads the error from the
     * payload instead of the result code.
     */
    @Override
    public void onCodeError(CallbackMsg callbackMsg) {
        callbackMsg.setResultCode(1);
        callbackMsg.putString("code", "-1");
        dispatchCallback(callbackMsg);
    }

    /**
     * These callbacks only forward to the interceptor and do nothing when none is set.
     */
    @Override
    public void onUriOpened(Uri uri) {
        if (interceptor != null) {
            interceptor.onUriOpened(uri);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (interceptor != null) {
            interceptor.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Load errors are not forwarded to the interceptor; the fragment shows its own error view for
     * the failing URL.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.showErrorView(failingUrl);
    }

    @Override
    public void onSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (interceptor != null) {
            interceptor.onSslError(view, handler, error);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (interceptor != null) {
            interceptor.onPageStarted(view, url, favicon);
        }
    }

    /**
     * The WebView title goes to the interceptor's onPageTitle; the toolbar title is changed only
     * through setPageTitle.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (interceptor != null) {
            interceptor.onPageTitle(title);
        }
    }

    /**
     * Returning null lets the WebView load the resource itself, which is what happens whenever no
     * interceptor is set.
     */
    @Override
    public WebResourceResponse shouldInterceptUrl(WebView view, String url) {
        if (interceptor != null) {
            return interceptor.shouldInterceptUrl(view, url);
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (interceptor != null) {
            return interceptor.shouldInterceptRequest(view, request);
        }
        return null;
    }

    /**
     * With no interceptor the result is null.
     */
    @Override
    public String interceptText(final WebView view, final String url, final boolean contains) {
        if (interceptor != null) {
            return interceptor.interceptText(view, url, contains);
        }
        return null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (interceptor != null) {
            interceptor.onPageFinished(view, url);
        }
    }

    /**
     * FileChooserHelper gets the first chance; if it takes the request nothing else happens.
     * Otherwise the callback is kept and the picker dialog opens in alt mode, so results come back
     * as request codes 2 (album) or 4 (camera), with multiple selection allowed when the page
     * asked for MODE_OPEN_MULTIPLE. Returning true means this class now owns the callback, and
     * every path must end in onReceiveValue, which is why abandoned picks go through
     * clearPendingCallbacks.
     */
    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (FileChooserHelper.getInstance().onShowFileChooser(webView, filePathCallback, fragment, fileChooserParams))
            return true;
        this.filePathCallback = filePathCallback;
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            showImagePicker(true, true);
        } else {
            showImagePicker(true, false);
        }
        return true;
    }

    /**
     * Only value 1 is acted on. The web view is synced with the new credentials, and a request
     * parked by onLogout is answered once and cleared. A user id of "-1" or null is sent as an
     * empty uid; e.g. "-1" becomes "".
     */
    public void onLoginResult(LoginStateEvent event) {
        if (event.value == 1) {
            String token = UserPrefs.getAcToken(context);
            String userId = UserPrefs.getUserId(context);
            if (webView != null) {
                webView.syncLoginInfo(userId, token);
            }
            if (loginCallback != null) {
                loginCallback.setResultCode(1);
                loginCallback.putString("uid", TextUtils.equals(userId, "-1") || userId == null ? "" : userId);
                loginCallback.putString("token", token);
                loginCallback.putString("nickname", UserPrefs.getNickName(context));
                loginCallback.putString("avatar", UserPrefs.getAvatar(context));
                dispatchCallback(loginCallback);
                loginCallback = null;
            }
        }
    }

    /**
     * Only the "receiver_bind_phone_success" action is handled; the parked phone request is
     * answered with the newly stored number and cleared so it cannot be answered twice.
     */
    protected void handleBindPhoneBroadcast(Intent intent) {
        if ("receiver_bind_phone_success".equals(intent.getAction())) {
            if (pendingPhoneCallback != null) {
                String phone = UserPrefs.getPhone(context);
                pendingPhoneCallback.setResultCode(1);
                pendingPhoneCallback.putString("phone", phone);
                dispatchCallback(pendingPhoneCallback);
                pendingPhoneCallback = null;
            }
        }
    }

    /**
     * Any result other than RESULT_OK answers pending file choosers with null and stops; other
     * parked page requests are left as they are. Request codes map as: 1 single album pick, 2
     * album pick as Uri[], 3 camera to single Uri, 4 camera to Uri[], 5 and 6 scan results, 8 to
     * 10 integer codes, 11 name and phone.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            clearPendingCallbacks();
            return;
        }
        if (requestCode == 1) {
            // A single pick needs both a waiting callback and a data URI; otherwise the chooser is
            // answered with null.
            if (fileUploadCallback == null || data == null || data.getData() == null) {
                clearPendingCallbacks();
                return;
            }
            fileUploadCallback.onReceiveValue(data.getData());
            fileUploadCallback = null;
        } else if (requestCode == 2) {
            if (filePathCallback == null || data == null) {
                clearPendingCallbacks();
                return;
            }

            Uri[] results = null;
            // Multi-selection arrives in ClipData and a single pick in getData(). Example: three
            // images chosen give a ClipData of three items and a Uri[3]; an empty ClipData replies
            // null rather than an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                    if (results.length > 0) {
                        filePathCallback.onReceiveValue(results);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                } else {
                    Uri uri = data.getData();
                    if (uri != null) {
                        results = new Uri[]{uri};
                        filePathCallback.onReceiveValue(results);
                    } else {
                        filePathCallback.onReceiveValue(null);
                    }
                }
            }
            filePathCallback = null;
        } else if (requestCode == 3) {
            if (fileUploadCallback == null) {
                return;
            }
            Uri imageUri = null;
            // The camera wrote into cameraTempFile; the image is compressed before delivery, and a
            // missing file or a failed compression replies null.
            if (cameraTempFile != null && cameraTempFile.exists() && cameraTempFile.isFile()) {
                File compressFile = ImageUtils.compressFile(context, cameraTempFile);
                imageUri = compressFile == null ? null : Uri.fromFile(compressFile);
                fileUploadCallback.onReceiveValue(imageUri);
            } else {
                fileUploadCallback.onReceiveValue(null);
            }
            cameraTempFile = null;
            fileUploadCallback = null;
        } else if (requestCode == 4) {
            if (filePathCallback == null) {
                return;
            }
            Uri imageUri = null;
            // Same as code 3 but wrapped in a one-element array for the Uri[] callback, with null
            // when compression yields nothing.
            if (cameraTempFile != null && cameraTempFile.exists() && cameraTempFile.isFile()) {
                File compressFile = ImageUtils.compressFile(context, cameraTempFile);
                imageUri = compressFile == null ? null : Uri.fromFile(compressFile);
                if (imageUri != null) {
                    filePathCallback.onReceiveValue(new Uri[]{imageUri});
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            } else {
                filePathCallback.onReceiveValue(null);
            }
            cameraTempFile = null;
            filePathCallback = null;
        } else if (requestCode == 5) {
            String carNo = data.getStringExtra("scan_no");
            String transId = data.getStringExtra("trans_id");
            // transId is included only when the request needs it and the extra is non-empty; the
            // car number is always included, even if absent from the intent.
            if (transIdRequired && StringUtils.isNotEmpty(transId)) {
                carNoCallback.putString("transId", transId);
            }
            carNoCallback.putString("carNo", carNo);
            carNoCallback.setResultCode(1);
            dispatchCallback(carNoCallback);
        } else if (requestCode == 6) {
            String carNo = data.getStringExtra("scan_no");
            // Without a "scan_no" extra nothing is sent back.
            if (carNo != null) {
                scanValueCallback.setResultCode(1);
                scanValueCallback.putString("value", carNo);
                dispatchCallback(scanValueCallback);
            }
        } else if (requestCode == 8) {
            // A missing "code" extra is reported as -1.
            int code = data.getIntExtra("code", -1);
            codeCallback8.putInt("code", code);
            dispatchCallback(codeCallback8);
        } else if (requestCode == 9) {
            int code = data.getIntExtra("code", -1);
            codeCallback9.putInt("code", code);
            dispatchCallback(codeCallback9);
        } else if (requestCode == 10) {
            int code = data.getIntExtra("code", -1);
            codeCallback10.putInt("code", code);
            dispatchCallback(codeCallback10);
        } else if (requestCode == 11) {
            nameCallback.putString("name", data.getStringExtra("name"));
            nameCallback.putString("phone", data.getStringExtra("phone"));
            dispatchCallback(nameCallback);
        }
    }

    /**
     * Dismisses the loading dialog, cancels the three union calls in flight and unregisters the
     * downloader's receiver; adLoader must therefore not be null.
     */
    protected void onDestroy() {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        if (unionAuthCall != null) {
            unionAuthCall.cancel();
        }
        if (unionAuthMapCall != null) {
            unionAuthMapCall.cancel();
        }
        if (unionUidCall != null) {
            unionUidCall.cancel();
        }
        adLoader.unregisterReceiver();
    }

    /**
     * A null web view or message is dropped silently. The reply is sent directly on the main
     * thread and posted to it from any other thread.
     */
    private void dispatchCallback(final CallbackMsg callbackMsg) {
        if (webView == null || callbackMsg == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            webView.sendCallback(callbackMsg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.sendCallback(callbackMsg);
                }
            });
        }
    }

    /**
     * Skips the reply entirely when the fragment is already destroyed. Otherwise syncs credentials
     * into the web view and replies 1 with uid, token, nickname and avatar, where a uid of "-1" or
     * null becomes "".
     */
    private void fillLoginInfo(CallbackMsg callbackMsg) {
        if (AppStateUtils.isFragmentDestroyed(fragment)) {
            return;
        }
        String acToken = UserPrefs.getAcToken(context);
        String userId = UserPrefs.getUserId(context);
        if (webView != null) {
            webView.syncLoginInfo(userId, acToken);
        }
        callbackMsg.setResultCode(1);
        callbackMsg.putString("uid", TextUtils.equals(userId, "-1") || userId == null ? "" : userId);
        callbackMsg.putString("token", acToken);
        callbackMsg.putString("nickname", UserPrefs.getNickName(context));
        callbackMsg.putString("avatar", UserPrefs.getAvatar(context));
        dispatchCallback(callbackMsg);
    }

    /**
     * Shows a loading dialog, compresses the image at the given path and uploads it as multipart
     * data with type 1. Success needs body code 0 and non-null data; the reply URL is a fixed base
     * plus the returned temp name, sent to the callback picked by useAltUpload. Compression
     * failure, a bad body or a network error all reply -1 through dispatchUploadFailure, and the
     * dialog is closed in every case.
     */
    private void uploadImage(String imgPath) {
        tipsDialog.showLoading("提交中...");
        File compressFile = ImageUtils.compressFile(context, new File(imgPath));
        if (compressFile == null) {
            tipsDialog.dismiss();
            dispatchUploadFailure();
            return;
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressFile);
        CLData.create(UploadApi.class).uploadPhoto(1, requestFile).enqueue(new Callback<ApiResponse<UploadResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<UploadResult>> call, Response<ApiResponse<UploadResult>> response) {
                tipsDialog.dismiss();
                ApiResponse<UploadResult> resultBody = response.body();
                if (resultBody != null && resultBody.getCode() == 0 && resultBody.getData() != null) {
                    String url = "https://picture.example/" + resultBody.getData().getTemp();
                    if (useAltUpload) {
                        uploadAltCallback.setResultCode(1);
                        uploadAltCallback.putString("url", url);
                        dispatchCallback(uploadAltCallback);
                    } else {
                        photoCallback.setResultCode(1);
                        photoCallback.putString("url", url);
                        dispatchCallback(photoCallback);
                    }
                } else {
                    dispatchUploadFailure();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<UploadResult>> call, Throwable t) {
                tipsDialog.dismiss();
                dispatchUploadFailure();
            }
        });
    }

    /**
     * Picks the same callback uploadImage would have used and replies -1; nothing happens if that
     * callback is null.
     */
    private void dispatchUploadFailure() {
        CallbackMsg callbackMsg = useAltUpload ? uploadAltCallback : photoCallback;
        if (callbackMsg != null) {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * alt selects the Uri[] request codes (2 for album, 4 for camera) over the single-Uri codes (1
     * and 3); altMode additionally allows multiple selection in the album. pickerStarted is reset
     * so that closing the dialog without a choice answers the WebView with null through
     * clearPendingCallbacks.
     */
    private void showImagePicker(final boolean alt, final boolean altMode) {
        ArrayList<DialogItem> dialogItems = new ArrayList<>();
        DialogItem item1 = new DialogItem();
        item1.setText("相册");
        DialogItem item2 = new DialogItem();
        item2.setText("拍照");
        dialogItems.add(item1);
        dialogItems.add(item2);
        pickerStarted = false;
        final ButtonGridDialog dialog = new ButtonGridDialog(context, "上传图片", R.color.common_desc, dialogItems);
        dialog.setOnDismissListener(dialog1 -> {
            if (!pickerStarted) {
                clearPendingCallbacks();
            }
        });
        dialog.setButtonListener(new ButtonGridDialog.OnButtonClickListener() {
            @Override
            public void onItemClick(int position) {
                // Dropped before either choice so a stale file from an earlier capture is never
                // delivered.
                cameraTempFile = null;
                switch (position) {
                    case 0:
                        // Set before dialog.dismiss() below, so the dismiss listener sees a choice
                        // was made and keeps the chooser callback alive for onActivityResult.
                        pickerStarted = true;
                        int requestCode = 1;
                        if (alt) {
                            requestCode = 2;
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // Multiple selection is only requested from API 18 on, where
                        // EXTRA_ALLOW_MULTIPLE exists.
                        if (altMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        }
                        fragment.startActivityForResult(Intent.createChooser(intent, "文件选择"), requestCode);
                        break;

                    case 1:
                        pickerStarted = true;
                        PermissionHelper.requestPermission(context, Manifest.permission.CAMERA, "相机权限", new PermissionHelper.OnRequestPermissionListener() {
                            @Override
                            public void onPermissionRequestFinish(boolean success) {
                                if (success) {
                                    // The capture needs both external storage and a temp file; if
                                    // either is missing the chooser gets null and a message is
                                    // shown.
                                    boolean hasSdcard = StorageUtils.hasExternalStorage(true);
                                    final File tempFile = CacheDirectories.cearteTempFile(context, "jpg");
                                    if (tempFile == null) {
                                        hasSdcard = false;
                                    }
                                    if (!hasSdcard) {
                                        clearPendingCallbacks();
                                        Tips.show(context, "对不起没有找到存储设备");
                                    } else {
                                        cameraTempFile = tempFile;
                                        int requestCode = 3;
                                        if (alt) {
                                            requestCode = 4;
                                        }
                                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // EXTRA_OUTPUT tells the camera to write the full image
                                        // into tempFile through a shareable URI, which
                                        // onActivityResult reads for codes 3 and 4.
                                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileShareHelper.INSTANCE.getFileUri(fragment.requireContext(), tempFile));
                                        fragment.startActivityForResult(imageCaptureIntent, requestCode);
                                    }
                                } else {
                                    // Camera permission refused: the waiting chooser is answered
                                    // with null.
                                    clearPendingCallbacks();
                                }
                            }
                        });
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    /**
     * Runs WeChat authorization through ShareApi (type 4). With an access token it sends wxappid,
     * token, unionid and openid to the bind endpoint; bind code 1 re-reads the binding and replies
     * 1 with uid, oauthid and unionid, and a response without data restarts this method.
     * Cancellation, errors and bind codes other than 1 only show a message in the tips dialog,
     * without a reply to the page.
     */
    private void loginWithWechat(final CallbackMsg callbackMsg) {
        tipsDialog.showLoading("正在连接微信...");
        final FragmentActivity activity = fragment.getActivity();
        ShareApi.getInstance().share(activity, 4, new ShareCallback() {
            @Override
            public void onSuccess(final Bundle bundle) {
                if (null != bundle && !TextUtils.isEmpty(bundle.getString("access_token"))) {
                    String accessToken = bundle.getString("access_token");
                    String unionid = bundle.getString("unionid");
                    String openid = bundle.getString("openid");
                    // NotNullableMap holds the bind parameters, with the unionid and openid values
                    // taken from the authorization bundle.
                    Map<String, String> paramsMap = new NotNullableMap();
                    paramsMap.put("wxappid", "YOUR_WECHAT_APP_ID");
                    paramsMap.put("access_token", accessToken);
                    paramsMap.put("unionid", unionid);
                    paramsMap.put("openid", openid);
                    tipsDialog.showLoading("正在绑定...");
                    CLData.create(WechatApi.class).bindWeixin(paramsMap).enqueue(new SuccessCallback<SimpleResponse>() {
                        @Override
                        public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                            SimpleResponse resultBody = response.body();
                            if (resultBody.getCode() == 1) {
                                tipsDialog.dismiss();
                                CLData.create(WechatApi.class).getWechatBind("YOUR_WECHAT_APP_ID").enqueue(new SuccessCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        JsonObject resultJson = response.body();
                                        if (resultJson != null && resultJson.has("code") && resultJson.get("code").getAsInt() == 1) {
                                            if (resultJson != null && resultJson.has("code") && resultJson.get("code").getAsInt() == 1) {
                                                if (resultJson.has("data")) {
                                                    JsonObject data = resultJson.getAsJsonObject("data");
                                                    callbackMsg.setResultCode(1);
                                                    callbackMsg.putString("uid", data.get("uid").getAsString());
                                                    callbackMsg.putString("oauthid", data.get("oauthid").getAsString());
                                                    callbackMsg.putString("unionid", data.get("unionid").getAsString());
                                                    dispatchCallback(callbackMsg);
                                                } else {
                                                    loginWithWechat(callbackMsg);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                tipsDialog.showFailure(resultBody.getMsg());
                            }
                        }
                    });
                } else {
                    tipsDialog.showFailure("授权失败");
                }
            }

            @Override
            public void onCancel() {
                tipsDialog.showFailure("授权被取消");
            }

            @Override
            public void onError(int i, String errorMessage) {
                tipsDialog.showFailure("授权出错,错误码：" + i + ",请重试");
            }
        });
    }

    /**
     * The logged-in case only sets a message and keeps the result code it already had; the
     * logged-out case replies -1.
     */
    @Override
    public void getLoginStatus(CallbackMsg callbackMsg) {
        if (com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            callbackMsg.setResultMsg("用户已登陆");
            dispatchCallback(callbackMsg);
        } else {
            callbackMsg.setResultCode(-1);
            callbackMsg.setResultMsg("用户未登陆");
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * Same decision as requestLogin, but the reply carries only a status message: login at once or
     * success keeps the result code, failure sets -1.
     */
    @Override
    public void ensureLogin(final CallbackMsg callbackMsg) {
        final LoginHelper2 loginHelper2 = LoginHelper2.getInstance();
        if (loginHelper2.login(context, new LoginHelper2.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                callbackMsg.setResultMsg("用户已登陆");
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onLoginFailure() {
                // 登录取消
                callbackMsg.setResultCode(-1);
                callbackMsg.setResultMsg("已取消登录");
                dispatchCallback(callbackMsg);
            }


        })) {
            callbackMsg.setResultMsg("用户已登陆");
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * Logged-out users get 9998. Any earlier auth and token calls are cancelled, then both are
     * built for the current page's host, but only the auth call is sent now; the token call waits
     * for the user to confirm. Code 0 or 9004 shows a consent dialog, 9000 replies straight from
     * the returned account fields, and any other code is passed through with its message. A null
     * body or destroyed context sends no reply.
     */
    @Override
    public void requestUnionAuth(String uid, final CallbackMsg callbackMsg) {
        if (!com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            callbackMsg.setResultCode(9998);
            callbackMsg.setResultMsg("用户未登录");
            dispatchCallback(callbackMsg);
            return;
        }
        if (unionAuthCall != null) {
            unionAuthCall.cancel();
        }
        if (unionAuthMapCall != null) {
            unionAuthMapCall.cancel();
        }
        // The host of the page currently shown is sent as the domain, so the grant is tied to that
        // site.
        final String domain = Uri.parse(webView.getUrl()).getHost();
        final ChezhuApi chezhuApi = CLData.create(ChezhuApi.class);
        unionAuthCall = chezhuApi.getAuth(uid, domain);
        unionAuthMapCall = chezhuApi.getToken(uid, domain);
        unionAuthCall.enqueue(new Callback<ApiResponse<AccountInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<AccountInfo>> call, final Response<ApiResponse<AccountInfo>> response) {
                if (AppStateUtils.isContextDestroyed(context)) {
                    return;
                }
                ApiResponse<AccountInfo> resultBody = response.body();
                if (resultBody == null) {
                    return;
                }
                int code = resultBody.getCode();
                if (code == 0 || code == 9004) {
                    final OpenApiAuthDialog dialog = new OpenApiAuthDialog(context, resultBody.getData());
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A Retrofit Call can be executed only once, so the check turns a
                            // second tap on OK into a no-op instead of an exception.
                            if (!unionAuthMapCall.isExecuted()) {
                                unionAuthMapCall.enqueue(new Callback<ApiResponse<Map<String, String>>>() {
                                    @Override
                                    public void onResponse(Call<ApiResponse<Map<String, String>>> call, Response<ApiResponse<Map<String, String>>> response) {
                                        ApiResponse<Map<String, String>> resultBody = response.body();
                                        if (resultBody != null && resultBody.getCode() == 0 && resultBody.getData() != null) {
                                            Map<String, String> map = resultBody.getData();
                                            String accessToken = map.get("access_token");
                                            String unionUID = map.get("unionUID");
                                            String expires = map.get("expires");
                                            // Both openID and unionUID carry the same unionUID
                                            // value.
                                            callbackMsg.putString("openID", unionUID);
                                            callbackMsg.putString("unionUID", unionUID);
                                            callbackMsg.putString("accessToken", accessToken);
                                            callbackMsg.putString("expires", expires);
                                            dispatchCallback(callbackMsg);
                                        } else if (resultBody != null) {
                                            callbackMsg.setResultCode(resultBody.getCode());
                                            callbackMsg.setResultMsg(resultBody.getMessage());
                                            dispatchCallback(callbackMsg);
                                        } else {
                                            // 8002 marks network problems: an empty body here, or
                                            // a transport failure below.
                                            callbackMsg.setResultCode(8002);
                                            callbackMsg.setResultMsg("网络错误，请稍后重试");
                                            dispatchCallback(callbackMsg);
                                        }
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse<Map<String, String>>> call, Throwable t) {
                                        callbackMsg.setResultCode(8002);
                                        callbackMsg.setResultMsg("网络错误，请稍后重试");
                                        dispatchCallback(callbackMsg);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 8001 tells the page the user declined in the consent dialog.
                            callbackMsg.setResultCode(8001);
                            callbackMsg.setResultMsg("用户拒绝");
                            dispatchCallback(callbackMsg);
                        }
                    });
                    dialog.show();
                } else if (code == 9000) {
                    String accessToken = resultBody.getData().access_token;
                    String unionUID = resultBody.getData().unionUID;
                    String expires = resultBody.getData().expires;
                    callbackMsg.putString("unionUID", unionUID);
                    callbackMsg.putString("accessToken", accessToken);
                    callbackMsg.putString("expires", expires);
                    dispatchCallback(callbackMsg);
                } else {
                    callbackMsg.setResultCode(resultBody.getCode());
                    callbackMsg.setResultMsg(resultBody.getMessage());
                    dispatchCallback(callbackMsg);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AccountInfo>> call, Throwable t) {
                callbackMsg.setResultCode(8002);
                callbackMsg.setResultMsg("网络错误，请稍后重试");
                dispatchCallback(callbackMsg);
            }
        });
    }

    /**
     * Logged-out users get 9998; otherwise any earlier lookup is cancelled and the open id is
     * exchanged for a unionUID. Code 0 replies with unionUID from the data map, other codes pass
     * through with their message, and an empty body or network failure gives 8002.
     */
    @Override
    public void fetchOpenUid(String openId, final CallbackMsg callbackMsg) {
        if (!com.tormeren.duobao.model.user.UserPrefs.isLogin(context)) {
            callbackMsg.setResultCode(9998);
            callbackMsg.setResultMsg("用户未登录");
            dispatchCallback(callbackMsg);
            return;
        }
        if (unionUidCall != null) {
            unionUidCall.cancel();
        }
        ChezhuApi chezhuApi = CLData.create(ChezhuApi.class);
        unionUidCall = chezhuApi.getOpenUid(openId);
        unionUidCall.enqueue(new Callback<ApiResponse<Map<String, String>>>() {
            @Override
            public void onResponse(Call<ApiResponse<Map<String, String>>> call, Response<ApiResponse<Map<String, String>>> response) {
                ApiResponse<Map<String, String>> resultBody = response.body();
                if (resultBody == null) {
                    callbackMsg.setResultCode(8002);
                    callbackMsg.setResultMsg("网络失败，请稍后重试");
                    dispatchCallback(callbackMsg);
                    return;
                }
                if (resultBody.getCode() == 0) {
                    String unionUID = resultBody.getData().get("unionUID");
                    callbackMsg.putString("unionUID", unionUID);
                    dispatchCallback(callbackMsg);
                } else {
                    callbackMsg.setResultCode(resultBody.getCode());
                    callbackMsg.setResultMsg(resultBody.getMessage());
                    dispatchCallback(callbackMsg);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Map<String, String>>> call, Throwable t) {
                callbackMsg.setResultCode(8002);
                callbackMsg.setResultMsg("网络失败，请稍后重试");
                dispatchCallback(callbackMsg);
            }
        });
    }

    /**
     * Maps the page's media requests to runtime permissions before granting. Example:
     * [VIDEO_CAPTURE, AUDIO_CAPTURE] asks for CAMERA and RECORD_AUDIO; if granted, all originally
     * requested resources are granted, and a denial or never-ask-again denies the whole request.
     * Requests with no mapped resource are granted at once. Below API 23 this method does nothing.
     */
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] requestedResources = request.getResources();
            List<String> permissions = new ArrayList<>();
            for (String r : requestedResources) {
                if (r.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                    permissions.add(Manifest.permission.CAMERA);
                } else if (r.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            if (permissions.size() > 0) {
                String[] array = permissions.toArray(new String[permissions.size()]);
                PermissionManager.request(context, array,
                        new PermissionCallback() {
                            @Override
                            public void onGranted(
                                    List<PermissionItem> granted) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    request.grant(requestedResources);
                                }
                            }

                            @Override
                            public void onDenied(
                                    List<PermissionItem> denied) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    request.deny();
                                }
                            }

                            @Override
                            public void onRequestStart() {

                            }

                            @Override
                            public void onNeverAskAgain(
                                    List<PermissionItem> blocked) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    request.deny();
                                }
                            }
                        });
            } else {
                request.grant(request.getResources());
            }
        }
    }

    /**
     * Same behaviour as closeWindow: finish the activity if there is one, then reply.
     */
    @Override
    public void closeActivity(@NonNull CallbackMsg callbackMsg) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
        dispatchCallback(callbackMsg);
    }

    /**
     * Only origins UrlHelper accepts as internal may use geolocation, and retain is false, so the
     * choice is not stored and is asked again next time.
     */
    @Override
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, UrlHelper.isInternalUrl(origin), false);
    }

    /**
     * The message "ok" is set up front, and the outcome is carried in a "code" of 1 or -1. Any
     * exception while adding, including unboxing a null allDay inside the try, counts as failure:
     * allDay null gives a NullPointerException, success stays false and code is -1. A toast
     * reports the outcome after permission is granted.
     */
    @Override
    public void addCalendarEvent(final String title, final String location, final String desc, final String startTime, final String endTime, final String remind, final Boolean allDay, final CallbackMsg callbackMsg) {
        callbackMsg.setResultMsg("ok");
        PermissionManager.request(context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onGranted(List<PermissionItem> granted) {
                boolean success = false;
                try {
                    success = CalendarReminder.addEvent(context, title, location, desc, startTime, endTime, remind, allDay.booleanValue());
                } catch (Exception e) {

                }
                callbackMsg.putInt("code", success ? 1 : -1);
                String notice = success ? "添加提醒成功" : "添加提醒失败";
                Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onDenied(List<PermissionItem> denied) {
                callbackMsg.putInt("code", -1);
                Toast.makeText(context, "添加日历提醒失败，请重试", Toast.LENGTH_SHORT).show();
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onNeverAskAgain(List<PermissionItem> blocked) {
                callbackMsg.putInt("code", -1);
                Toast.makeText(context, "添加日历提醒失败，请至权限管理中，打开日历权限后重试", Toast.LENGTH_SHORT).show();
                dispatchCallback(callbackMsg);
            }
        });
    }

    /**
     * After calendar permission, reports in "contain" 1 if an event with this title exists and 0
     * if not; a denial instead gives code -1 with no "contain" value.
     */
    @Override
    public void checkCalendarEvent(final String title, final CallbackMsg callbackMsg) {
        PermissionManager.request(context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onGranted(List<PermissionItem> granted) {
                boolean isContain = CalendarReminder.hasEvent(context, title);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("contain", isContain ? 1 : 0);
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onDenied(List<PermissionItem> denied) {
                callbackMsg.putInt("code", -1);
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onNeverAskAgain(List<PermissionItem> blocked) {
                callbackMsg.putInt("code", -1);
                dispatchCallback(callbackMsg);
            }
        });
    }

    /**
     * Same permission flow as the other calendar methods: code 1 and a toast on deletion, code -1
     * on failure or denial.
     */
    @Override
    public void deleteCalendarEvent(final String title, final CallbackMsg callbackMsg) {
        PermissionManager.request(context, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onGranted(List<PermissionItem> granted) {
                boolean success = CalendarReminder.deleteEvent(context, title);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("code", success ? 1 : -1);
                String notice = success ? "删除成功" : "删除失败";
                Toast.makeText(context, notice, Toast.LENGTH_SHORT).show();
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onDenied(List<PermissionItem> denied) {
                callbackMsg.putInt("code", -1);
                dispatchCallback(callbackMsg);
            }

            @Override
            public void onNeverAskAgain(List<PermissionItem> blocked) {
                callbackMsg.putInt("code", -1);
                dispatchCallback(callbackMsg);
            }
        });
    }

    /**
     * Types "1" and "2" switch the decor view to fullscreen or visible, "3" and "4" set dark mode
     * off or on; the outcome goes in "code", 1 for a known type and -1 for an unknown type or a
     * closed page.
     */
    @Override
    public void setStatusBarMode(String type, CallbackMsg callbackMsg) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            if (TextUtils.equals(type, "1")) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "2")) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "3")) {
                StatusBarUtils.setDarkMode(activity, false);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("code", 1);
            } else if (TextUtils.equals(type, "4")) {
                StatusBarUtils.setDarkMode(activity, true);
                callbackMsg.setResultMsg("ok");
                callbackMsg.putInt("code", 1);
            } else {
                callbackMsg.setResultMsg("无法识别的类型");
                callbackMsg.putInt("code", -1);
            }
        } else {
            callbackMsg.setResultMsg("页面已关闭");
            callbackMsg.putInt("code", -1);
        }
        dispatchCallback(callbackMsg);
    }

    /**
     * Starts from the status bar height and, from API 28, takes the larger of it and the display
     * cutout's top safe inset. Example: status bar 72 and cutout inset 96 give 96; without a
     * cutout the status bar height is kept.
     */
    @Override
    public void getSafeAreaHeight(CallbackMsg callbackMsg) {
        int statusbarHeight = StatusBarUtils.getStatusBarHeight(context);
        int height = statusbarHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 全面屏设备安全区自适应
            if (fragment.getActivity() != null && fragment.getActivity().getWindow() != null && fragment.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                int safeHeight = fragment.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                height = Math.max(statusbarHeight, safeHeight);
            }
        }
        callbackMsg.putInt("height", height);
        dispatchCallback(callbackMsg);
    }

    /**
     * A null body is sent as an empty string. Only URLs UrlHelper accepts as internal are posted;
     * others reply -1 without a request. Any HTTP response replies 1, and only a transport failure
     * replies -1.
     */
    @Override
    public void postHtml(String url, String html, final CallbackMsg callbackMsg) {
        if (html == null) {
            html = "";
        }
        if (UrlHelper.isInternalUrl(url)) {
            RequestBody body = RequestBody.create(MediaType.parse("text/html; charset=utf-8"),
                    html);
            DynamicApi dynamicApi = CLData.create(DynamicApi.class);
            dynamicApi.post(url, body).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    callbackMsg.setResultCode(1);
                    dispatchCallback(callbackMsg);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    callbackMsg.setResultCode(-1);
                    dispatchCallback(callbackMsg);
                }
            });
        } else {
            callbackMsg.setResultCode(-1);
            dispatchCallback(callbackMsg);
        }
    }

    /**
     * The ad calls below are passed straight to the AdWebBridge, which owns their replies; adType
     * is not forwarded here.
     */
    @Override
    public void checkAd(@NonNull String adType, @NonNull CallbackMsg callbackMsg) {
        adHandler.checkAdAvailability(callbackMsg);
    }

    @Override
    public void playAd(@NonNull String type, @NonNull CallbackMsg callbackMsg) {
        adHandler.playAd(type, callbackMsg);
    }

    @Override
    public void loadAds(@NonNull String url, @NonNull CallbackMsg callbackMsg) {
        adHandler.loadAds(url, callbackMsg);
    }

    @Override
    public void showAdOverlay(@NonNull String html, @NonNull CallbackMsg callbackMsg) {
        adHandler.showAdOverlay(html, callbackMsg);
    }

    @Override
    public void dismissAdOverlay(@NonNull CallbackMsg callbackMsg) {
        adHandler.dismissAdOverlay(callbackMsg);
    }

    /**
     * Downloads go to the WebViewDownloader with separate callbacks for progress and errors; both
     * URL and checksum may be null.
     */
    @Override
    public void startDownload(@Nullable String url, @Nullable String md5, CallbackMsg onProgress, CallbackMsg
            onError) {
        adLoader.startDownload(url, md5, onProgress, onError);
    }

    /**
     * Answers any waiting file chooser with null so the WebView is not left holding an unanswered
     * request, then clears the flag that marks a started pick.
     */
    private void clearPendingCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileUploadCallback != null) {
            fileUploadCallback.onReceiveValue(null);
            fileUploadCallback = null;
        }
        pickerStarted = false;
    }

    /**
     * Treats the first string it receives as the image path and uploads it, but only for request
     * 1001 or 1004.
     */
    void onPermissionGranted(@NonNull List<String> granted) {
        if (pendingRequestCode == 1001
                || pendingRequestCode == 1004) {
            uploadImage(granted.get(0));
        }
    }

    /**
     * Both error and denial simply release the waiting file choosers.
     */
    void onPermissionError(@Nullable Throwable e) {
        clearPendingCallbacks();
    }

    void onPermissionDenied() {
        clearPendingCallbacks();
    }

    /**
     * This and the following overrides have empty bodies, so pages calling them get no reply.
     */
    @Override
    public void onViewportChanged(int newScale, int oldScale, CallbackMsg callbackMsg) {
    }

    @Override
    public void setCalendarTime(String year, String month, CallbackMsg callbackMsg) {

    }

    @Override
    public void onLocationPicked(CallbackMsg callbackMsg) {
    }

    @Override
    public void onDialogResult(@Nullable String result, CallbackMsg callbackMsg, CallbackMsg
            callbackMsg1) {
    }

    @Override
    public void onReminderSaved(String color, String content, String date, String time, CallbackMsg
            callbackMsg) {
        // 添加要事提醒
    }

    @Override
    public void onEventScheduled(@Nullable String title, @Nullable String content, String data,
                                 String beforeMinute, String childId, CallbackMsg callbackMsg) {
        // 添加要事提醒
    }

    @Override
    public void onCalendarShown(CallbackMsg callbackMsg) {

    }

    @Override
    public void onSmsSent(CallbackMsg callbackMsg) {

    }

    @Override
    public void onImageSaved(String title, String imgUrl, CallbackMsg callbackMsg) {

    }

    @Override
    public void onFileSaved(String configType, String webUrl, String alert, String toastMsg, CallbackMsg callbackMsg) {

    }

    @Override
    public void onVideoEvent(String videoType, CallbackMsg callbackMsg) {

    }

    @Override
    public void onVideoSaved(String action, String webUrl, String alert, String toastMsg, CallbackMsg callbackMsg) {

    }

    @Override
    public void onTextShared(String title, String shareText, String snsType, String imageUrl, CallbackMsg callbackMsg) {

    }

    @Override
    public void onCameraStarted(CallbackMsg callbackMsg) {

    }

    @Override
    public void onDownloadCanceled(CallbackMsg callbackMsg) {

    }

    @Override
    public void onPhoneDialed(CallbackMsg callbackMsg) {

    }

    @Override
    public void onMapOpened(CallbackMsg callbackMsg) {

    }

    @Override
    public void onVoiceChanged(String enable, CallbackMsg callbackMsg) {

    }

    /**
     * Hooks the host can supply for page lifecycle and network interception. Returning null from
     * either intercept method lets the WebView load the resource itself; interceptText receives
     * the URL, passed as oldText, and the contains flag, passed as force.
     */
    public interface WebRequestInterceptor {
        void onUriOpened(Uri uri);

        void onProgressChanged(WebView view, int newProgress);

        void onSslError(WebView view, SslErrorHandler handler, SslError error);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageTitle(String title);

        WebResourceResponse shouldInterceptUrl(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        String interceptText(WebView view, String oldText, boolean force);

        void onPageFinished(WebView view, String url);
    }
}
