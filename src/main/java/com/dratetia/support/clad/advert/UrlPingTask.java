/*
 * Fires one tracking request for a single url and discards the response. It expands macros first
 * and falls back to the device user agent when none was given. Failures are swallowed, except that
 * a malformed url is reported to StatAgent as an event keyed by its first characters.
 */
package com.dratetia.support.clad.advert;

import android.content.Context;
import android.text.TextUtils;

import cn.branonex.analytics.StatAgent;

import com.dratetia.support.clad.util.UrlUtils;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.HttpUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class UrlPingTask implements Runnable {

    OkHttpClient client;

    String userAgent;

    String url;

    Context context;

    public UrlPingTask(OkHttpClient client, String userAgent, String url, Context context) {
        this.userAgent = userAgent;
        this.url = url;
        this.context = context;
        this.client = client;
    }

    @Override
    public void run() {
        try {
            // An empty url is skipped without any request.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            String tempUrl = url;

            if (UrlUtils.isMacroUrl(url)) {

                // 支持宏定义替换
                tempUrl = UrlUtils.replaceMacros(context, tempUrl);
            }

            Request.Builder requestBuilder = new Request.Builder().url(tempUrl);

            if (TextUtils.isEmpty(userAgent)) {
                requestBuilder.addHeader("User-Agent", AndroidUtils.getUserAgent(context));
            } else {
                requestBuilder.addHeader("User-Agent", userAgent);
            }

            requestBuilder.addHeader("connection", "close");

            Call call = client.newCall(requestBuilder.build());

            // The response is closed right away; its status and body are not checked.
            HttpUtils.closeQuietly(call.execute());

        } catch (IllegalArgumentException e) {
            if (e.getMessage().contains("unexpected url")) {

                // The event key holds at most 20 characters: a 35-character url gives its first
                // 20, and a 12-character url is used whole.
                int end = url.length();

                if (end > 20) {
                    end = 20;
                }

                String key = url.substring(0, end);

                HashMap map = new HashMap<>();
                map.put(key, 1.0);

                StatAgent.onEvent(context, "clmsg_report_error_url", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
