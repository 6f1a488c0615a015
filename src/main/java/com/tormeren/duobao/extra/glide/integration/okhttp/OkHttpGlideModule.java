package com.tormeren.duobao.extra.glide.integration.okhttp;

import android.content.Context;

import com.tormeren.duobao.R;
import com.bumptech.glide.O0000o0;
import com.bumptech.glide.O0000o00;
import com.bumptech.glide.load.O00000Oo.O00000o;
import com.bumptech.glide.request.O00000Oo.O0000o;

import java.io.InputStream;

public class OkHttpGlideModule implements com.bumptech.glide.O00000o.O000000o{

    @Override
    public void O000000o(Context context, O0000o0 builder) {
        O0000o.O000000o(R.id.glide_tag_id);
    }

    @Override
    public void O000000o(Context context,O0000o00 registry) {
        // This uses the no-argument Factory, so every load registered here goes through the single
        // shared default OkHttpClient.
        registry.O000000o(O00000o.class, InputStream.class, new com.tormeren.duobao.extra.glide.integration.okhttp.OkHttpUrlLoader.Factory());
    }

}
