package com.tormeren.duobao.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierRequest;

/**
 * Opens in-app links of the app's scheme ("fduobao://module/page?key=value") through the courier.
 */
public class UriRouter {

    /**
     * Query values become extras (whole numbers as int) next to the bundle. Returns false when the
     * link is not the app's or no page takes it.
     */
    public static boolean openUriWithBundle(Activity activity, Uri uri, Bundle bundle) {
        Courier.getInstance().setup(activity);
        String scheme = Courier.getInstance().getEnvironment().getScheme();
        if (uri == null || scheme == null || !scheme.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        Bundle extras = bundle != null ? new Bundle(bundle) : new Bundle();
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (value != null && value.matches("-?\\d{1,9}")) {
                extras.putInt(key, Integer.parseInt(value));
            } else {
                extras.putString(key, value);
            }
        }
        String page = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        return Courier.getInstance().startActivity(activity,
                new CourierRequest.Builder().module(uri.getHost()).page(page).extras(extras).build());
    }
}
