/*
 * Typed request builder for InputStream data decoded to O00000Oo resources. The typed setters call
 * the matching parent setter and return this, so chained calls keep this type; the overrides below
 * route the parent's untyped entry points to them. Bitmap transformations are first wrapped into
 * O00000o0.O0000O0o objects, each paired with a value from the glide instance, and only then
 * applied. The two package-level hooks at the end map to the preset transformation methods.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.O00000o0.O00000Oo;
import com.bumptech.glide.request.O000000o.O000000o;
import com.bumptech.glide.request.O000000o.O00000o;
import com.bumptech.glide.request.O0000O0o;

import java.io.File;
import java.io.InputStream;

public class O0000Oo0<ModelType> extends O0000O0o_2<ModelType, InputStream, O00000Oo, O00000Oo> {
    // Covariant overrides that delegate to the typed methods below
    @Override
    public O0000O0o_2 O00000Oo(float sizeMultiplier) {
        return O000000o(sizeMultiplier);
    }

    @Override
    public O0000O0o_2 O00000Oo(int width, int height) {
        return O000000o(width, height);
    }

    @Override
    public O0000O0o_2 O00000Oo(Drawable drawable) {
        return O000000o(drawable);
    }

    @Override
    public O0000O0o_2 O00000Oo(Priority priority) {
        return O000000o(priority);
    }

    @Override
    public O0000O0o_2 O00000Oo(com.bumptech.glide.load.O000000o_2 encoder) {
        return O000000o(encoder);
    }

    @Override
    public O0000O0o_2 O00000Oo(com.bumptech.glide.load.O00000Oo_2 resourceEncoder) {
        return O000000o(resourceEncoder);
    }

    @Override
    public O0000O0o_2 O00000Oo(DiskCacheStrategy strategy) {
        return O000000o(strategy);
    }

    @Override
    public O0000O0o_2 O00000Oo(O00000o listener) {
        return O000000o(listener);
    }

    @Override
    public O0000O0o_2 O00000Oo(O0000O0o requestListener) {
        return O000000o(requestListener);
    }

    @Override
    public O0000O0o_2 O00000Oo(Object model) {
        // Because of erasure the cast to ModelType is not checked at run time; the object reaches
        // super.O00000Oo as given.
        return O000000o((ModelType) model);
    }

    @Override
    public O0000O0o_2 O00000Oo(boolean skip) {
        return O000000o(skip);
    }

    @Override
    public O0000O0o_2 O00000Oo(com.bumptech.glide.load.O0000OOo[] transformations) {
        return O000000o(transformations);
    }

    @Override
    public O0000O0o_2 O00000o(int resourceId) {
        return O000000o(resourceId);
    }

    @Override
    public O0000O0o_2 O00000o(com.bumptech.glide.load.O00000o decoder) {
        return O000000o(decoder);
    }

    /**
     * Names do not line up: O00000o0(int) goes to this.O00000Oo(int), which calls
     * super.O00000o0(int), not the parent's O00000Oo.
     */
    @Override
    public O0000O0o_2 O00000o0(int resourceId) {
        return O00000Oo(resourceId);
    }

    /**
     * Likewise routed to O00000Oo(decoder), the File-decoder setter, which calls super.O00000o0.
     */
    @Override
    public O0000O0o_2 O00000o0(com.bumptech.glide.load.O00000o decoder) {
        return O00000Oo(decoder);
    }

    /**
     * Routes through O0000Oo0(), which casts the parent's O0000O0o() result back to this class.
     */
    @Override
    public O0000O0o_2 O0000O0o() {
        return O0000Oo0();
    }

    /**
     * Maps to O00000o(), which calls super.O0000OOo() and returns this.
     */
    @Override
    public O0000O0o_2 O0000OOo() {
        return O00000o();
    }

    /**
     * Returns the parent's O0000O0o() result via O0000Oo0() instead of calling Object.clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return O0000Oo0();
    }

    O0000Oo0(com.bumptech.glide.O00000oO.O0000o0<ModelType, InputStream, O00000Oo, O00000Oo> loadProvider,
            Class<O00000Oo> cls, O0000O0o_2<ModelType, ?, ?, ?> genericRequestBuilder) {
        super(loadProvider, cls, genericRequestBuilder);
    }

    /**
     * Sets the value on the parent and returns this, as do the other single-value setters below.
     */
    public O0000Oo0<ModelType> O000000o(float sizeMultiplier) {
        super.O00000Oo(sizeMultiplier);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(com.bumptech.glide.load.O00000o<InputStream, O00000Oo> decoder) {
        super.O00000o(decoder);
        return this;
    }

    public O0000Oo0<ModelType> O00000Oo(com.bumptech.glide.load.O00000o<File, O00000Oo> decoder) {
        super.O00000o0(decoder);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(Priority priority) {
        super.O00000Oo(priority);
        return this;
    }

    /**
     * Applies one bitmap transformation, the one O00000o0.O00000o0() returns on the stored glide
     * field; O00000Oo() does the same with O00000o0.O00000o().
     */
    public O0000Oo0<ModelType> O000000o() {
        return O000000o(new com.bumptech.glide.load.resource.bitmap.O00000o[]{O00000o0.O00000o0()});
    }

    public O0000Oo0<ModelType> O00000Oo() {
        return O000000o(new com.bumptech.glide.load.resource.bitmap.O00000o[]{O00000o0.O00000o()});
    }

    /**
     * Bitmap transformations go through the private wrapper first, then to the O0000OOo<O00000Oo>
     * overload.
     */
    public O0000Oo0<ModelType> O000000o(com.bumptech.glide.load.resource.bitmap.O00000o... bitmapTransformations) {
        return O000000o(O00000o0(bitmapTransformations));
    }

    // Wraps each bitmap transformation so it can be applied to the frames of an animated drawable
    private com.bumptech.glide.load.resource.O00000o0.O0000O0o[] O00000o0(com.bumptech.glide.load.O0000OOo<Bitmap>[] transformations) {
        // The result has the same length and order as the input; an empty input yields an empty
        // array.
        com.bumptech.glide.load.resource.O00000o0.O0000O0o[] wrapped = new com.bumptech.glide.load.resource.O00000o0.O0000O0o[transformations.length];
        for (int i = 0; i < transformations.length; i++) {
            // Each wrapper gets its own call to O00000o0.O000000o() on the glide field.
            wrapped[i] = new com.bumptech.glide.load.resource.O00000o0.O0000O0o(transformations[i], O00000o0.O000000o());
        }
        return wrapped;
    }

    public O0000Oo0<ModelType> O000000o(com.bumptech.glide.load.O0000OOo<O00000Oo>... transformations) {
        super.O00000Oo(transformations);
        return this;
    }

    /**
     * Passes a new request.O000000o.O000000o instance to the parent's O00000Oo; the O0000Oo
     * constructor calls this as its default.
     */
    public O0000Oo0<ModelType> O00000o0() {
        super.O00000Oo(new O000000o());
        return this;
    }

    public O0000Oo0<ModelType> O00000o() {
        super.O0000OOo();
        return this;
    }

    public O0000Oo0<ModelType> O000000o(int resourceId) {
        super.O00000o(resourceId);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(O00000o<O00000Oo> listener) {
        super.O00000Oo(listener);
        return this;
    }

    public O0000Oo0<ModelType> O00000Oo(int resourceId) {
        super.O00000o0(resourceId);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(Drawable drawable) {
        super.O00000Oo(drawable);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(O0000O0o<? super ModelType, O00000Oo> requestListener) {
        super.O00000Oo(requestListener);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(boolean skip) {
        super.O00000Oo(skip);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(DiskCacheStrategy strategy) {
        super.O00000Oo(strategy);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(int width, int height) {
        super.O00000Oo(width, height);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(com.bumptech.glide.load.O000000o_2<InputStream> encoder) {
        super.O00000Oo(encoder);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(com.bumptech.glide.load.O00000Oo_2 resourceEncoder) {
        super.O00000Oo(resourceEncoder);
        return this;
    }

    public O0000Oo0<ModelType> O000000o(ModelType model) {
        super.O00000Oo(model);
        return this;
    }

    public O0000Oo0<ModelType> O0000Oo0() {
        return (O0000Oo0) super.O0000O0o();
    }

    /**
     * Parent hook: O00000oO() applies the O00000Oo() transformation preset and O00000oo() below
     * applies O000000o().
     */
    @Override
    void O00000oO() {
        O00000Oo();
    }

    @Override
    void O00000oo() {
        O000000o();
    }
}
