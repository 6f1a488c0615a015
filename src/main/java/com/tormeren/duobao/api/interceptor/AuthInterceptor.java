/*
 * Rewrites each request to carry the access token, city code and address code, and handles a
 * session-expired signal on the response. The values go into the URL query, and for form POSTs
 * into the body as well. Some quote hosts also get a Wi-Fi device id. After the call, a
 * dratetia-cookie-status of "1" clears the stored user data and shows an expiry toast on the main
 * thread, unless the request was a logout.
 */
package com.tormeren.duobao.api.interceptor;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.user.storage.UserPrefs;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.utils.DeviceUtils;
import com.dratetia.libraries.clui.tips.Tips;
import com.dratetia.support.cldata.executor.MainThreadExecutor;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.location.LocationPrefs;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 添加参数:_cityCode、ac_token、_addressCode
 */
public class AuthInterceptor implements Interceptor {

    /**
     * intercept runs off the main thread, so the toast is posted through this executor.
     */
    private MainThreadExecutor executor = new MainThreadExecutor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = CustomApplication.getAppContext();

        Request originalRequest = chain.request();
        String host = originalRequest.url().host();

        Request.Builder builder = originalRequest.newBuilder();
        // The User-Agent is replaced only when the request already has one; requests without it
        // get none added.
        if (originalRequest.header("User-Agent") != null) {
            builder.header("User-Agent", AndroidUtils.getUserAgent(context));
        }

        String acToken = UserPrefs.getAcToken(context);
        String _cityCode = LocationPrefs.getCityCode(context);
        String _addressCode = LocationPrefs.getString(context, "pre_location_adcode", null);

        HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
        if (CustomApplication.envType != 2) {
            if (!TextUtils.isEmpty(acToken)) {
                // addEncodedQueryParameter keeps existing percent-escapes as they are instead of
                // escaping them again, unlike the addQueryParameter calls in ApiConfig.
                urlBuilder.addEncodedQueryParameter("ac_token", acToken);
            }
        }
        if (!TextUtils.isEmpty(_cityCode)) {
            urlBuilder.addEncodedQueryParameter("_cityCode", _cityCode);
        }
        if (!TextUtils.isEmpty(_addressCode)) {
            urlBuilder.addEncodedQueryParameter("_addressCode", _addressCode);
        }
        // Matched by exact host string, so any other host, subdomain included, gets no
        // wifi_device_id.
        if (TextUtils.equals(host, "quotes.example") || TextUtils.equals(host, "quotespre.example") || TextUtils.equals(host, "quotes-test.example")) {
            String wifiDeviceId = DeviceUtils.getWifiDeviceId(context);
            if (!TextUtils.isEmpty(wifiDeviceId)) {
                urlBuilder.addEncodedQueryParameter("wifi_device_id", wifiDeviceId);
            }
        }

        // Only form-encoded POST bodies are rebuilt; multipart, JSON or empty bodies pass
        // unchanged. A FormBody cannot be edited, so its fields are copied into a new builder. A
        // field that already exists is appended again, not replaced.
        if ("POST".equals(originalRequest.method())) {
            RequestBody body = originalRequest.body();
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;

                FormBody.Builder bodyBuilder = new FormBody.Builder();
                for (int i = 0; i < formBody.size(); i++) {
                    bodyBuilder.add(formBody.name(i), formBody.value(i));
                }
                if (CustomApplication.envType != 2) {
                    if (!TextUtils.isEmpty(acToken)) {
                        bodyBuilder.add("ac_token", acToken);
                    }
                }
                if (!TextUtils.isEmpty(_cityCode)) {
                    bodyBuilder.add("_cityCode", _cityCode);
                }
                if (!TextUtils.isEmpty(_addressCode)) {
                    bodyBuilder.add("_addressCode", _addressCode);
                }

                builder.post(bodyBuilder.build());
            }
        }

        // The URL is set after builder.post, which changes only the method and body, so both edits
        // survive.
        HttpUrl url = urlBuilder.build();
        builder.url(url);

        Request request = builder.build();
        Response response = chain.proceed(request);
        String cookieStatus = response.header("dratetia-cookie-status");
        // The clear targets model.user.UserPrefs, not the cn.branonex UserPrefs the token was read
        // from. The response is returned unchanged either way.
        if (TextUtils.equals(cookieStatus, "1")) {
            if (!url.encodedPath().contains("api_v2/logout")) {
                com.tormeren.duobao.model.user.UserPrefs.clear(context);
                executor.execute(() -> showSessionExpired());
            }
        }

        return response;
    }

    private static void showSessionExpired() {
        Tips.show(CustomApplication.getInstance(), "用户信息已过期，请重新登录");
    }
}
