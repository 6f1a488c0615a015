/*
 * Fetches one GlideUrl with a blocking OkHttp call. loadStream sends a request carrying the app
 * User-Agent, fails on a non-success status, and returns the body stream wrapped with its declared
 * length. cleanup releases the stream and body afterwards, and cancel may be invoked from another
 * thread while the call runs.
 */
package com.tormeren.duobao.extra.glide.integration.okhttp;

import com.tormeren.duobao.app.CustomApplication;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A data fetcher for fetching an {@link InputStream} from a remote HTTP/HTTPS URL via OkHttp, with
 * headers and other url connection parameters defined in {@link GlideUrl}.
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {

    private final Call.Factory client;
    private final GlideUrl     glideUrl;
    private       InputStream  stream;
    private       ResponseBody responseBody;
    /**
     * Volatile because cancel reads it on a different thread from the one that sets it in
     * loadStream.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return loadStream(priority);
    }

    public InputStream loadStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());

        requestBuilder.addHeader("User-Agent", com.dratetia.support.clutils.utils.AndroidUtils.getUserAgent(CustomApplication.getAppContext()));

        Request request = requestBuilder.build();

        // Stored before execute so that a concurrent cancel can abort the request while it is in
        // flight.
        call = client.newCall(request);
        Response response = call.execute();
        // Kept before the status check so cleanup can still close the body when the IOException
        // below is thrown, e.g. "Request failed with code: 404".
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        // OkHttp reports -1 here when the response gives no length.
        long contentLength = responseBody.contentLength();
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }

    }

    @Override
    public String getId() {
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // Local copy so that the null check and the cancel act on the same Call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

}
