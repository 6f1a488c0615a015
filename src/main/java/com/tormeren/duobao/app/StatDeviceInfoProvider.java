package com.tormeren.duobao.app;

import android.content.Context;

import cn.branonex.analytics.StatAgent;
import cn.branonex.user.storage.UserPrefs;

import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DeviceUuidFactory;
import com.dratetia.support.location.LocationPrefs;

/**
 * The device, app and user facts that the analytics attach to their records, read from the app's
 * own prefs: the device id as ApiConfig sends it (openUDID), the signed-in uid, the last location.
 */
public class StatDeviceInfoProvider implements StatAgent.DeviceInfoProvider {

    private final Context context;

    public StatDeviceInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getDeviceId() {
        return getDeviceId(context);
    }

    @Override
    public String getDeviceId(Context context) {
        return DeviceUuidFactory.getInstance(context).getDeviceUuid().toString();
    }

    @Override
    public String getAppVersion() {
        return getAppVersion(context);
    }

    @Override
    public String getAppVersion(Context context) {
        return AndroidUtils.getVersionName(context);
    }

    /**
     * The app's name at its servers, as the web pages receive it (UrlHelper's "app").
     */
    @Override
    public String getAppKey() {
        return "FreeDuoBao";
    }

    @Override
    public String getChannel() {
        return getChannel(context);
    }

    @Override
    public String getChannel(Context context) {
        return AndroidUtils.getChannel(context);
    }

    @Override
    public String getUid(Context context) {
        return UserPrefs.getUserId(context);
    }

    @Override
    public String getCityCode() {
        return LocationPrefs.getCityCode(context);
    }

    @Override
    public String getLat() {
        return LocationPrefs.getString(context, "pre_location_lat", null);
    }

    @Override
    public String getLng() {
        return LocationPrefs.getString(context, "pre_location_lng", null);
    }
}
