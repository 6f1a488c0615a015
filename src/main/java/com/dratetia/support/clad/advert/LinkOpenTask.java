/*
 * Resolves an ad link off the main thread. It expands macros in the url when present, sends a GET
 * with the device user agent and parses the body as OpenResult JSON. It posts onSuccess with
 * result.data when code is 0, or onFailure otherwise. LinkOpener builds and submits it, and the
 * callback always runs on the main thread.
 */
package com.dratetia.support.clad.advert;

import android.content.Context;

import com.dratetia.support.clad.util.UrlUtils;
import com.dratetia.support.clad.model.OpenResult;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.HttpUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 链接跳转（在线程中执行）
 */
class LinkOpenTask implements Runnable {

    private OkHttpClient client;

    private String url;

    private Context context;

    private LinkOpener.OpenCallback callback = null;

    public LinkOpenTask(OkHttpClient client, String url, Context context, LinkOpener.OpenCallback callback) {
        this.url = url;
        this.context = context;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {

        try {
            String tempUrl = url;

            // 支持宏定义替换
            if (UrlUtils.isMacroUrl(url)) {
                tempUrl = UrlUtils.replaceMacros(context, tempUrl);
            }

            Request.Builder requestBuilder = new Request.Builder().url(tempUrl);

            requestBuilder.addHeader("User-Agent", AndroidUtils.getUserAgent(context));

            // Asks the server to close the connection after this single request.
            requestBuilder.addHeader("connection", "close");

            Response response = client.newCall(requestBuilder.build()).execute();

            // A missing body, invalid JSON or a null parse result throws into the catch below,
            // which reports failure.
            final OpenResult result = AdvertManager.gson.fromJson(response.body().string(), OpenResult.class);

            if (result.code == 0) {
                // 成功
                AdvertManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The null check runs when the runnable executes on the main thread.
                        if (callback != null) {
                            callback.onSuccess(result.data);
                        }
                    }
                });
            } else {
                // 失败
                AdvertManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }

            HttpUtils.closeQuietly(response);
        } catch (Exception e) {
            // Every exception, including network errors, ends as onFailure.
            e.printStackTrace();

            AdvertManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }
    }
}
