/*
 * Builds and tests URLs for in-app pages. appendParams adds a common query string of app, device,
 * channel and location values only to URLs whose host is one of three fixed domains or their
 * subdomains, and keeps any fragment at the end. stripInvalidChars cleans device strings before
 * they enter that query, and removeQueryParam deletes a parameter using OkHttp's URL parser.
 */
package com.tormeren.duobao.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.extra.okhttp.RequestParams;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.DeviceUuidFactory;
import com.dratetia.support.location.LocationPrefs;

import java.util.Locale;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

public abstract class UrlHelper {
  private static final String[] EXCLUDED_HOSTS = new String[]{""};
  private static final Pattern INVALID_CHARS = Pattern.compile("[#%&+=?\\s]");

  public static String appendParams(Context context, String url) {
    if (TextUtils.isEmpty(url)) {
      return url;
    } else if (context == null) {
      return url;
    } else {
      Uri uri = Uri.parse(url);
      String host = uri.getHost();
      if (TextUtils.isEmpty(host)) {
        return url;
      } else {
        String[] excludedHosts = EXCLUDED_HOSTS;

        // Each entry is compared with the lower-cased host; a match returns the url untouched.
        for (String excluded : excludedHosts) {
          if (excluded.equals(host.toLowerCase())) {
            return url;
          }
        }

        if (isInternalHost(uri)) {
          // The fragment is moved behind the appended query parameters
          String pageFun = uri.getEncodedFragment();
          if (!TextUtils.isEmpty(pageFun)) {
            url = url.replace("#" + pageFun, "");
          }

          StringBuilder urlBuilder = new StringBuilder();
          urlBuilder.append(url);
          // Example: path?x=1#top becomes path?x=1&<params>#top, and path#top becomes
          // path?<params>#top.
          if (url.contains("?")) {
            urlBuilder.append("&");
          } else {
            urlBuilder.append("?");
          }

          urlBuilder.append(buildCommonParams(context));
          if (!TextUtils.isEmpty(pageFun)) {
            urlBuilder.append("#");
            urlBuilder.append(pageFun);
          }

          return urlBuilder.toString();
        } else {
          return url;
        }
      }
    }
  }

  public static boolean isInternalUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    } else {
      Uri uri = Uri.parse(url);
      return isInternalHost(uri);
    }
  }

  /**
   * A null or empty host gives false, as for relative or opaque URIs.
   */
  public static boolean isInternalHost(Uri uri) {
    String host = uri.getHost();
    if (TextUtils.isEmpty(host)) {
      return false;
    }
    String lowerHost = host.toLowerCase();
    return isHostOrSubdomain(lowerHost, "siteone.example") || isHostOrSubdomain(lowerHost, "sitetwo.example") || isHostOrSubdomain(lowerHost, "sitethree.example");
  }

  /**
   * Matches the domain itself or a dot-prefixed suffix: a.b.domain matches, but xdomain does not,
   * because only .domain is accepted as a suffix.
   */
  private static boolean isHostOrSubdomain(String host, String domain) {
    return host.equals(domain) || host.endsWith("." + domain);
  }

  /**
   * Optional values (cUDID, city code, oaid) are added only when non-empty, and the city code goes
   * in under two keys. RequestParams.getParamString decides how the result is formatted.
   */
  private static String buildCommonParams(Context context) {
    RequestParams params = new RequestParams();
    params.put("appVersion", AndroidUtils.getVersionName(context));
    params.put("openUDID", DeviceUuidFactory.getInstance(context).getDeviceUuid().toString());
    String cudid = AndroidUtils.getCUDID(CustomApplication.getAppContext());
    if (!TextUtils.isEmpty(cudid)) {
      params.put("cUDID", cudid);
    }

    params.put("appChannel", AndroidUtils.getChannel(context));
    params.put("os", "Android");
    params.put("app", "FreeDuoBao");
    params.put("systemVersion", stripInvalidChars(Build.VERSION.RELEASE));
    params.put("model", stripInvalidChars(Build.MODEL).toLowerCase(Locale.getDefault()));
    String cityCode = LocationPrefs.getString(context, "pre_location_city_code", null);
    if (!TextUtils.isEmpty(cityCode)) {
      params.put("gd_citycode", cityCode);
      params.put("_cityCode", cityCode);
    }

    String oaid = AndroidUtils.getOaid(context);
    if (!TextUtils.isEmpty(oaid)) {
      params.put("_oaid", oaid);
    }

    return params.getParamString();
  }

  /**
   * Removes every #, %, &, +, =, ? and whitespace character, then trims; for example, "Abc 1+2"
   * becomes "Abc12". Null or empty input is returned as it is.
   */
  public static String stripInvalidChars(String text) {
    if (TextUtils.isEmpty(text)) {
      return text;
    } else {
      text = INVALID_CHARS.matcher(text).replaceAll("").trim();
      return text;
    }
  }

  @Nullable
  public static String removeQueryParam(@NonNull String strUrl, @NonNull String key) {
    HttpUrl url = HttpUrl.parse(strUrl);
    if (url == null) {
      return null;
    } else {
      try {
        return url.newBuilder().removeAllQueryParameters(key).removeAllEncodedQueryParameters(key).build().toString();
      } catch (IllegalStateException e) {
        return null;
      }
    }
  }
}
