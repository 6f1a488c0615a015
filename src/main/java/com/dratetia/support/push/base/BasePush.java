/*
 * Connects the app to the JPush SDK behind the PushProvider interface and adds static switches
 * that turn its Android components off and on. init must run before the SDK can register; after
 * that, getDeviceToken reads the SDK's registration id. If the SDK has no id yet, getDeviceToken
 * falls back to the copy JiGuangPushReceiverV2 cached in PushTokenStore. stopPush and resumePush
 * change the manifest state of the same seven components through PackageManager, so they work
 * without init.
 */
package com.dratetia.support.push.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DataProvider;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushService;

import com.dratetia.support.push.core.PushProvider;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BasePush implements PushProvider {

    /**
     * Platform code for this provider. It is returned by getPlatform and passed by the receiver to
     * PushCallback.onRegistered, so both report the same value.
     */
    static final int PLATFORM = 5;

    @Override
    public void init(@NonNull Context context) {
        // Turns on the SDK's debug logging on every init, whatever the build type.
        JPushInterface.setDebugMode(true);

        // Set default builder with custom status-bar drawable.
        int iconId = context.getResources().getIdentifier("icon_status_bar_notification", "drawable", context.getPackageName());
        // getIdentifier returns 0 when the app has no drawable with that name, so the SDK keeps
        // its own default notification builder.
        if (iconId != 0) {
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = iconId;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }

        // The application context is passed so the SDK never holds on to an Activity that a caller
        // may have passed in.
        JPushInterface.init(context.getApplicationContext());
    }

    @Override
    public int getPlatform() {
        return PLATFORM;
    }

    @Nullable
    @Override
    public String getDeviceToken(@NonNull Context context) {
        // Prefer the registration id from the SDK.
        String token = JPushInterface.getRegistrationID(context);
        // A null or empty id means the SDK has not finished registering. The method then returns
        // the cached token instead, which is an empty string if none was ever saved.
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        // If not, try to get cached token.
        return PushTokenStore.loadToken(context);
    }

    @Override
    public boolean isDeviceSupport(Context context) {
        // No device check is made, so this provider reports itself usable on every device.
        return true;
    }


    // 禁用极光推送相关组件
    public static void stopPush(Context context) {
        // Each of the seven components is disabled in turn. DONT_KILL_APP keeps the running
        // process alive. If any call throws, the rest are skipped and the ones already disabled
        // stay disabled.
        try {
            ComponentName dataProvider = new ComponentName(context, DataProvider.class);
            ComponentName downloadProvider = new ComponentName(context, DownloadProvider.class);
            ComponentName daemonService = new ComponentName(context, DaemonService.class);
            ComponentName jCommonService = new ComponentName(context, JCommonService.class);
            ComponentName pushService = new ComponentName(context, PushService.class);

            ComponentName jIGuangPushReceiverV2 = new ComponentName(context, JiGuangPushReceiverV2.class);
            ComponentName jiGuangService = new ComponentName(context, JiGuangService.class);
            ComponentName[] componentName = new ComponentName[]{dataProvider, downloadProvider, daemonService, jCommonService, pushService, jIGuangPushReceiverV2, jiGuangService};
            PackageManager packageManager = context.getPackageManager();
            for (ComponentName name : componentName) {
                packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.d("CLPush", "Close component failed.");
        }
    }

    // 重新启用极光推送相关组件
    public static void resumePush(Context context) {
        // Same seven components as stopPush, set back to enabled. A failure partway also leaves
        // the earlier ones changed.
        try {
            ComponentName dataProvider = new ComponentName(context, DataProvider.class);
            ComponentName downloadProvider = new ComponentName(context, DownloadProvider.class);
            ComponentName daemonService = new ComponentName(context, DaemonService.class);
            ComponentName jCommonService = new ComponentName(context, JCommonService.class);
            ComponentName pushService = new ComponentName(context, PushService.class);

            ComponentName jIGuangPushReceiverV2 = new ComponentName(context, JiGuangPushReceiverV2.class);
            ComponentName jiGuangService = new ComponentName(context, JiGuangService.class);
            ComponentName[] componentName = new ComponentName[]{dataProvider, downloadProvider, daemonService, jCommonService, pushService, jIGuangPushReceiverV2, jiGuangService};
            PackageManager packageManager = context.getPackageManager();
            for (ComponentName name : componentName) {
                packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            Log.d("CLPush", "Close component failed.");
        }
    }
}
