/*
 * Request builder whose resource type is also its transcoded type. It is wired to a load provider
 * that the static helper builds from three parts: the model loader, a transcoder from
 * O0000o00.O00000Oo(), and a data load provider looked up on the glide instance by data and
 * resource class. Each constructor stores the model loader, data class, resource class and
 * configurator. The two public methods use the loader, data class and configurator to build a
 * second builder that yields File instead. That builder goes through the configurator and is then
 * handed either a target or a width and height.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.O00000Oo.O00oOooO;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class O0000OOo<ModelType, DataType, ResourceType>
        extends O0000O0o_2<ModelType, DataType, ResourceType, ResourceType> {
    private final O00oOooO<ModelType, DataType> O0000O0o;
    private final Class<DataType> O0000OOo;
    private final Class<ResourceType> O0000Oo0;
    private final O0000o.O00000o0 O0000Oo;

    /**
     * Looks up the data load provider for the data/resource class pair on the given glide instance
     * and combines it with the model loader and transcoder; every call creates a new provider
     * object.
     */
    private static <A, T, Z, R> com.bumptech.glide.O00000oO.O0000o0<A, T, Z, R> O000000o(O0000o00 glide,
            O00oOooO<A, T> modelLoader, Class<T> dataClass, Class<Z> resourceClass,
            com.bumptech.glide.load.resource.O00000oO.O0000Oo0<Z, R> resourceTranscoder) {
        com.bumptech.glide.O00000oO.O0000OOo dataLoadProvider = glide.O00000Oo(dataClass, resourceClass);
        return new com.bumptech.glide.O00000oO.O0000o00<>(modelLoader, resourceTranscoder, dataLoadProvider);
    }

    O0000OOo(Class<ResourceType> cls, O0000O0o_2<ModelType, ?, ?, ?> genericRequestBuilder,
            O00oOooO<ModelType, DataType> modelLoader, Class<DataType> dataClass, Class<ResourceType> resClass,
            O0000o.O00000o0 configurator) {
        // Takes the glide instance from the parent builder's O00000o0 field, so both builders
        // share it.
        super(O000000o(genericRequestBuilder.O00000o0, modelLoader, dataClass, resClass,
                com.bumptech.glide.load.resource.O00000oO.O0000o00.O00000Oo()), cls, genericRequestBuilder);
        O0000O0o = modelLoader;
        O0000OOo = dataClass;
        O0000Oo0 = resClass;
        O0000Oo = configurator;
    }

    O0000OOo(Context context, O0000o00 glide, Class<ModelType> cls, O00oOooO<ModelType, DataType> modelLoader,
            Class<DataType> dataClass, Class<ResourceType> resourceClass, com.bumptech.glide.manager.O0000o lifecycle,
            com.bumptech.glide.manager.O0000Oo0 requestTracker, O0000o.O00000o0 configurator) {
        super(context, cls, O000000o(glide, modelLoader, dataClass, resourceClass,
                com.bumptech.glide.load.resource.O00000oO.O0000o00.O00000Oo()), resourceClass, glide, lifecycle,
                requestTracker);
        O0000O0o = modelLoader;
        O0000OOo = dataClass;
        O0000Oo0 = resourceClass;
        O0000Oo = configurator;
    }

    public <Y extends com.bumptech.glide.request.O00000Oo.O0000o0<File>> Y O000000o(Y target) {
        return O000000o().O00000Oo(target);
    }

    public com.bumptech.glide.request.O000000o_2<File> O000000o(int width, int height) {
        return O000000o().O00000o(width, height);
    }

    // Request that loads the source data into a File at low priority, bypassing the memory cache
    private O0000O0o_2<ModelType, DataType, File, File> O000000o() {
        com.bumptech.glide.load.resource.O00000oO.O0000Oo0 transcoder = com.bumptech.glide.load.resource.O00000oO.O0000o00.O00000Oo();
        com.bumptech.glide.O00000oO.O0000OOo dataLoadProvider = O00000o0.O00000Oo(O0000OOo, File.class);
        com.bumptech.glide.O00000oO.O0000o00 loadProvider = new com.bumptech.glide.O00000oO.O0000o00<>(O0000O0o, transcoder, dataLoadProvider);
        // The configurator runs first and the priority, disk strategy and flag are set after it,
        // so these three values override anything the configurator set.
        return O0000Oo.O000000o(new O0000O0o_2<>(loadProvider, File.class, this)).O00000Oo(Priority.LOW)
                .O00000Oo(DiskCacheStrategy.SOURCE).O00000Oo(true);
    }
}
