/*
 * Builder for InputStream-backed requests of O00000Oo resources. Its constructor builds the load
 * provider from the parent builder's glide instance and the given model loader, stores the loader
 * and configurator, then applies O00000o0() as a default.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.O00000Oo.O00oOooO;
import com.bumptech.glide.load.resource.O00000o0.O00000Oo;

import java.io.InputStream;

public class O0000Oo<ModelType> extends O0000Oo0<ModelType> {
    private final O00oOooO<ModelType, InputStream> O0000O0o;
    private final O0000o.O00000o0 O0000OOo;

    private static <A, R> com.bumptech.glide.O00000oO.O0000o00<A, InputStream, O00000Oo, R> O000000o(O0000o00 glide,
            O00oOooO<A, InputStream> modelLoader, Class<R> cls,
            com.bumptech.glide.load.resource.O00000oO.O0000Oo0<O00000Oo, R> resourceTranscoder) {
        // A null model loader yields a null load provider rather than an exception.
        if (modelLoader == null) {
            return null;
        }
        // The constructor always passes null here, so the transcoder is looked up on glide for
        // O00000Oo to the requested class.
        com.bumptech.glide.load.resource.O00000oO.O0000Oo0 transcoder = resourceTranscoder == null ? glide.O000000o(O00000Oo.class, cls) : resourceTranscoder;
        com.bumptech.glide.O00000oO.O0000OOo dataLoadProvider = glide.O00000Oo(InputStream.class, O00000Oo.class);
        return new com.bumptech.glide.O00000oO.O0000o00<>(modelLoader, transcoder, dataLoadProvider);
    }

    O0000Oo(O0000O0o_2<ModelType, ?, ?, ?> genericRequestBuilder, O00oOooO<ModelType, InputStream> modelLoader,
            O0000o.O00000o0 configurator) {
        super(O000000o(genericRequestBuilder.O00000o0, modelLoader, O00000Oo.class, null), O00000Oo.class, genericRequestBuilder);
        O0000O0o = modelLoader;
        O0000OOo = configurator;
        O00000o0();
    }
}
