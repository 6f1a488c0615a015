/*
 * Exposes app services to the routing layer under the "app" name. Its methods read environment,
 * location, push and user data; start login or phone-binding flows; open URLs in the in-app
 * browser; post a refresh event; update session state; and start downloads. Login and bind flows
 * that get a RouteHandler answer it with a result whose "state" key is "success" or "cancel";
 * without a handler they only launch the screen.
 */
package com.tormeren.duobao.courier;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.branonex.user.storage.UserPrefs;
import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.courier.session.IntentLauncher;
import com.tormeren.duobao.courier.session.SessionHelper;
import com.tormeren.duobao.event.BrowserRefreshEvent;
import com.tormeren.duobao.service.DownloadService;
import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.utils.LoginHelper;
import com.tormeren.duobao.utils.LoginHelper2;
import com.tormeren.duobao.utils.PushHelper;
import com.tormeren.duobao.utils.ReviewUtils;
import com.dratetia.support.courier.CourierRequest;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.handler.CourierCallback;
import com.dratetia.support.courier.handler.RouteHandler;
import com.dratetia.support.location.LocationPrefs;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

@CourierExported("app")
public class AppCourierServer implements CourierCallback {

    /**
     * The three lifecycle hooks do nothing, and handleScheme returns false, so no URI is handled
     * here.
     */
    @Override
    public void onApplication(String loginType) {

    }

    @Override
    public void onAppStart() {

    }

    public void onAppExit() {

    }

    @Override
    public boolean handleScheme(Context context, Uri uri) {
        return false;
    }

    /**
     * Both checks read the same static value, so at most one of them is true at a time.
     */
    public boolean isTestEvn() {
        return CustomApplication.envType == 2;
    }

    public boolean isPrePublishEvn() {
        return CustomApplication.envType == 1;
    }

    public String getCity() {
        return LocationPrefs.getCity(CustomApplication.getAppContext());
    }

    public String getCityCode() {
        return LocationPrefs.getCityCode(CustomApplication.getAppContext());
    }

    public String getDeviceToken() {
        return PushHelper.getRegistrationId(CustomApplication.getAppContext());
    }

    @Deprecated
    public void doLogin(Context context, String loginType, boolean hasMobileBaseFeature) {
        if (hasMobileBaseFeature) {
            IntentLauncher.show(context, loginType);
        } else {
            IntentLauncher.open(context);
        }
    }

    /**
     * The mobile-feature flag chooses a login flow: with it, loginType is forwarded; without it,
     * the default login is used. A handler is told "success" or "cancel"; when no handler is
     * given, the login screen is only opened and no result is reported.
     */
    public void doLogin(Context context, String loginType, boolean hasMobileBaseFeature, @Nullable final RouteHandler handler) {
        if (hasMobileBaseFeature) {
            if (handler != null) {
                LoginHelper2.getInstance().login(context, loginType, new LoginHelper2.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onLoginFailure() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "cancel")
                                .build());
                    }
                });
            } else {
                IntentLauncher.show(context, loginType);
            }
        } else {
            if (handler != null) {
                LoginHelper2.getInstance().login(context, new LoginHelper2.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "success")
                                .build());
                    }

                    @Override
                    public void onLoginFailure() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "cancel")
                                .build());
                    }
                });
            } else {
                IntentLauncher.open(context);
            }
        }
    }

    /**
     * Unlike doLogin, the handler here only ever receives "success"; the listener has no failure
     * method, so a caller gets no result when binding does not complete.
     */
    public void doBind(Context context, boolean hasMobileBaseFeature, @Nullable final RouteHandler handler) {
        if (hasMobileBaseFeature) {
            if (handler == null) {
                LoginHelper.getInstance().checkLoginSilently(context, null);
            } else {
                LoginHelper.getInstance().checkLoginSilently(context, new LoginHelper.OnLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "success")
                                .build());
                    }
                });
            }
        } else {
            if (handler == null) {
                LoginHelper.getInstance().checkLogin(context, null);
            } else {
                LoginHelper.getInstance().checkLogin(context, new LoginHelper.OnLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        handler.onResult(new CourierRequest.Builder()
                                .put("state", "success")
                                .build());
                    }
                });
            }
        }
    }

    public void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; Activity contexts start it in their own task.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openUrlWithBundle(Context context, String url, String title, Bundle bundle) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        // The extra bundle is merged after the URL and title, so a bundle holding "news_url" or
        // "news_title" overrides the arguments.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url, String title, Bundle activityTransBundle) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Unlike the two-argument variant, the start is passed to CommonBrowserActivity.launch
        // together with the transition bundle instead of calling startActivity directly.
        CommonBrowserActivity.launch(context, intent, activityTransBundle);
    }

    public void openUrlWithBundle(Context context, String url, String title, Bundle bundle, Bundle activityTransBundle) {
        Intent intent = new Intent(context, CommonBrowserActivity.class);
        intent.putExtra("news_url", url);
        intent.putExtra("news_title", title);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CommonBrowserActivity.launch(context, intent, activityTransBundle);
    }

    public String getLoginUserPhone(Context context) {
        return UserPrefs.getPhone(context);
    }

    public boolean inReview(Context context) {
        return ReviewUtils.isAppReviewChannel(context);
    }

    public void enterCommonBrowserActivity(Context context, String url) {
        CommonBrowserActivity.startWithUrl(context, url);
    }

    public void notifyBrowserRefresh() {
        // Subscribers to BrowserRefreshEvent receive it through the default EventBus.
        EventBus.getDefault().post(new BrowserRefreshEvent(1));
    }

    public void resetPwdSuccess(String mobile) {
        SessionHelper.saveUser(mobile);
    }

    public void loginCancel() {
        SessionHelper.resetState();
    }

    public void loginDestroy() {
        SessionHelper.refreshState();
    }

    public void bindSuccess(Map<String, Object> user, String loginType) {
        // The user map must not be null, and its "phone" entry must be a String or absent,
        // otherwise the cast throws ClassCastException.
        SessionHelper.bindPhone(user, (String) user.get("phone"));
    }

    public void downloadFile(Context ctx, String url, String title) {
        // Title and URL go to DownloadService as intent extras; the service reads them once it
        // starts.
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_url", url);
        ctx.startService(intent);
    }
}
