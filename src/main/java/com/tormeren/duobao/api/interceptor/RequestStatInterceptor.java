/*
 * Times each request and reports its URL, method, body sizes, status code, duration, peer IP and
 * city code through StatAgent. Only responses whose X-Server header equals "examplecorp", ignoring
 * case, are reported; all others are returned untouched.
 */
package com.tormeren.duobao.api.interceptor;

import android.content.Context;

import cn.branonex.analytics.StatAgent;
import cn.branonex.analytics.model.RequestStatModel;

import com.dratetia.support.location.LocationPrefs;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * RequestStatInterceptor: 上传请求耗时统计数据
 */
public final class RequestStatInterceptor implements Interceptor {

    private Context context;

    public RequestStatInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        // -1 means the request has no body; contentLength can also give -1 when the size is
        // unknown.
        long requestBodySize = -1;

        // connection() is null when this runs as an application interceptor, and then ip stays
        // null.
        Connection connection = chain.connection();

        if (hasRequestBody) {
            requestBodySize = requestBody.contentLength();
        }

        String method = request.method();
        // nanoTime measures the elapsed time, while currentTimeMillis gives the wall-clock request
        // timestamp.
        long t1 = System.nanoTime();
        long _device_request_time = System.currentTimeMillis();
        String ip = null;
        // Any failure while reading the socket address is swallowed, which leaves ip null.
        try {
            InetAddress inetAddress = connection != null ? connection.socket().getInetAddress() : null;
            ip = inetAddress != null ? inetAddress.getHostAddress() : null;
        } catch (Throwable ignore) {
        }
        // If proceed throws, the exception propagates and nothing is reported.
        Response response = chain.proceed(request);
        if (!"examplecorp".equalsIgnoreCase(response.header("X-Server"))) {
            return response;
        }

        // Covers the rest of the chain up to the response headers, not reading the body. For
        // example, 250,000,000 ns becomes 250 ms.
        long time = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - t1));
        // Read from the response's request, so redirects and rewrites made later in the chain are
        // reflected.
        String url = response.request().url().toString();

        ResponseBody responseBody = response.body();
        // contentLength does not consume the body, and it is -1 when the length is unknown, as
        // with chunked responses.
        long responseBodySize = responseBody != null ? responseBody.contentLength() : -1;

        RequestStatModel requestStatModel = new RequestStatModel();
        requestStatModel.client_info = new RequestStatModel.ClientInfoEntity();
        requestStatModel.http = new RequestStatModel.HttpEntity();

        // 创建 client_info
        requestStatModel.client_info.network_dns_ip = ip;
        requestStatModel.client_info.network_city_code = LocationPrefs.getCityCode(this.context);
        // 创建 http
        requestStatModel.http.request_time = _device_request_time;
        requestStatModel.http.url = url;
        requestStatModel.http.method = method;
        requestStatModel.http.post_length = requestBodySize;
        requestStatModel.http.time = time;
        requestStatModel.http.code = response.code();
        requestStatModel.http.body_length = responseBodySize;

        // 提交
        StatAgent.onStat(this.context, requestStatModel);
        return response;
    }
}
