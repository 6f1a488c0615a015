package com.dratetia.support.climageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

/**
 * One image request: the URL, where it goes (an ImageView or a Glide target) and how it is
 * shown. Built with {@link ImageConfigBuilder}.
 */
public class ImageConfig {

    final String url;
    final ImageView imageView;
    final Target<?> target;
    final Drawable placeholder;
    final CacheStrategy cacheStrategy;
    final boolean centerCrop;
    final boolean circleCrop;
    final boolean dontAnimate;
    final int cornerRadius;

    ImageConfig(ImageConfigBuilder b) {
        url = b.url;
        imageView = b.imageView;
        target = b.target;
        placeholder = b.placeholder;
        cacheStrategy = b.cacheStrategy;
        centerCrop = b.centerCrop;
        circleCrop = b.circleCrop;
        dontAnimate = b.dontAnimate;
        cornerRadius = b.cornerRadius;
    }

    public String getUrl() {
        return url;
    }

    public static class ImageConfigBuilder {
        private String url;
        private ImageView imageView;
        private Target<?> target;
        private Drawable placeholder;
        private CacheStrategy cacheStrategy = CacheStrategy.RESULT;
        private boolean centerCrop;
        private boolean circleCrop;
        private boolean dontAnimate;
        private int cornerRadius;

        public ImageConfigBuilder url(String url) {
            this.url = url;
            return this;
        }

        public ImageConfigBuilder setUrl(String url) {
            return url(url);
        }

        public ImageConfigBuilder into(ImageView view) {
            this.imageView = view;
            return this;
        }

        public ImageConfigBuilder imageView(ImageView view) {
            return into(view);
        }

        public ImageConfigBuilder view(ImageView view) {
            return into(view);
        }

        public ImageConfigBuilder target(ImageView view) {
            return into(view);
        }

        public ImageConfigBuilder target(Target<?> target) {
            this.target = target;
            return this;
        }

        public ImageConfigBuilder placeholder(Drawable drawable) {
            this.placeholder = drawable;
            return this;
        }

        public ImageConfigBuilder cacheStrategy(CacheStrategy strategy) {
            this.cacheStrategy = strategy;
            return this;
        }

        public ImageConfigBuilder setCacheStrategy(CacheStrategy strategy) {
            return cacheStrategy(strategy);
        }

        public ImageConfigBuilder centerCrop() {
            this.centerCrop = true;
            return this;
        }

        public ImageConfigBuilder circleCrop() {
            this.circleCrop = true;
            return this;
        }

        public ImageConfigBuilder dontAnimate() {
            this.dontAnimate = true;
            return this;
        }

        public ImageConfigBuilder cornerRadius(int radiusPx) {
            this.cornerRadius = radiusPx;
            return this;
        }

        /** The defaults: center-cropped and shown without a fade. */
        public ImageConfigBuilder withDefaults() {
            return centerCrop().dontAnimate();
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }

    public static class Builder extends ImageConfigBuilder {
    }
}
