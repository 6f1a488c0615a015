/*
 * Hands each GlideUrl to a new OkHttpStreamFetcher that shares the loader's Call.Factory; the
 * requested width and height are ignored. The nested Factory either takes a caller's client or,
 * when built with no argument, uses one lazily built OkHttpClient shared by every no-arg Factory
 * in the process.
 */
package com.tormeren.duobao.extra.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A model loader that uses {@link OkHttpStreamFetcher} to load remote data.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so that, under double-checked locking, a thread that sees it non-null also sees
         * a fully constructed client.
         */
        private static volatile Call.Factory defaultClient;
        private Call.Factory client;

        public Factory(){
            this(createDefaultClient());
        }

        public Factory(Call.Factory client){
            this.client = client;
        }

        private static Call.Factory createDefaultClient(){
            if(defaultClient == null){
                synchronized (Factory.class){
                    // Rechecked inside the lock so two threads that race past the first check
                    // still create only one client.
                    if(defaultClient == null){
                        defaultClient = new OkHttpClient();
                    }
                }
            }
            return defaultClient;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context,  GenericLoaderFactory multiFactory) {
            // Each build returns a fresh loader over the same client.
            return new OkHttpUrlLoader(client);
        }
    }
}
