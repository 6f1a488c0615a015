/*
 * Keeps the base URLs read from a host-config JSON and adds a fixed set of user, device and
 * location query parameters to request URLs. loadHosts fills the three static hosts and must run
 * before they are read, since they stay null until then. addCommonParams appends to the builder it
 * is given and returns that same builder for chaining.
 */
package com.tormeren.duobao.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.branonex.user.storage.UserPrefs;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.utils.StringUtils;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DeviceUuidFactory;
import com.dratetia.support.location.LocationPrefs;
import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

public class ApiConfig {

    /**
     * Stored exactly as received, with no trailing slash, unlike mainHost and welfareHost.
     */
    public static String violationHost;
    public static String mainHost;
    public static String welfareHost;

    public static void loadHosts(JsonObject result) {
        if (!TextUtils.isEmpty(getStringOrEmpty(result, "dratetia"))) {
            mainHost = getStringOrEmpty(result, "dratetia") + "/";
        }
        if (!TextUtils.isEmpty(getStringOrEmpty(result, "chaweizhang"))) {
            violationHost = getStringOrEmpty(result, "chaweizhang");
        }
        if (!TextUtils.isEmpty(getStringOrEmpty(result, "welfare_huodong"))) {
            welfareHost = getStringOrEmpty(result, "welfare_huodong") + "/";
        }
    }

    private static String getStringOrEmpty(JsonObject jsonObject, String key) {
        // Gets an empty string only for an absent key; a key present with a JSON null, object or
        // array value makes getAsString throw instead.
        return jsonObject.has(key) ? jsonObject.get(key).getAsString() : "";
    }

    /**
     * 添加公共参数
     */
    public static HttpUrl.Builder addCommonParams(HttpUrl.Builder builder) {
        Context context = CustomApplication.getAppContext();

        // When envType is 2, ac_token is never added; otherwise it is added only if a stored token
        // exists.
        if (CustomApplication.envType != 2) {
            String acToken = UserPrefs.getAcToken(context);
            if (!TextUtils.isEmpty(acToken)) {
                builder.addQueryParameter("ac_token", acToken);
            }
        }


        // cUDID and _cityCode are skipped when empty, while every parameter after them is always
        // added.
        String cUDID = AndroidUtils.getCUDID(context);
        if (!TextUtils.isEmpty(cUDID)) {
            builder.addQueryParameter("cUDID", cUDID);
        }

        String cityCode = LocationPrefs.getCityCode(context);
        if (!TextUtils.isEmpty(cityCode)) {
            builder.addQueryParameter("_cityCode", cityCode);
        }
        // 系统版本
        builder.addQueryParameter("systemVersion", StringUtils.stripSpecialChars(Build.VERSION.RELEASE));
        // 手机型号
        builder.addQueryParameter("model", StringUtils.stripSpecialChars(Build.MODEL));
        // 应用版本号
        builder.addQueryParameter("appVersion", AndroidUtils.getVersionName(context));
        // 操作系统
        builder.addQueryParameter("os", "Android");

        builder.addQueryParameter("app", "QueryViolations");
        // Uses the UUID kept by DeviceUuidFactory, rendered through UUID.toString().
        builder.addQueryParameter("openUDID", DeviceUuidFactory.getInstance(context).getDeviceUuid().toString());
        builder.addQueryParameter("appChannel", AndroidUtils.getChannel(context));

        return builder;
    }

}
