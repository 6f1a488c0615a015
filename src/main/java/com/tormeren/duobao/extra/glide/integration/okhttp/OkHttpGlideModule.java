/*
 * Glide module that sends GlideUrl loads through the OkHttp-based loader factory and moves Glide's
 * view tag to a dedicated id.
 */
package com.tormeren.duobao.extra.glide.integration.okhttp;

import android.content.Context;

import com.tormeren.duobao.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide then keeps its request under this id, leaving the plain View tag free for app
        // code.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        registry.register(GlideUrl.class, InputStream.class, new com.tormeren.duobao.extra.glide.integration.okhttp.OkHttpUrlLoader.Factory());
    }

}
