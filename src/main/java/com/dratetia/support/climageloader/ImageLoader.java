package com.dratetia.support.climageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.security.MessageDigest;

/**
 * Loads images with Glide 3. A config without a view or target only fetches the image into
 * the disk cache.
 */
public class ImageLoader {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void displayImage(Context context, ImageConfig config) {
        if (context == null || config == null) return;
        if (config.target == null && config.imageView == null) {
            // Fetches the source into the disk cache; callable from any thread.
            Glide.with(context.getApplicationContext()).load(config.url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(config.url);
        request.diskCacheStrategy(config.cacheStrategy == CacheStrategy.SOURCE
                ? DiskCacheStrategy.SOURCE : DiskCacheStrategy.RESULT);
        if (config.placeholder != null) request.placeholder(config.placeholder);
        if (config.dontAnimate) request.dontAnimate();
        if (config.circleCrop) {
            request.bitmapTransform(new CenterCrop(context), new RoundTransformation(context, -1));
        } else if (config.cornerRadius > 0) {
            request.bitmapTransform(new CenterCrop(context), new RoundTransformation(context, config.cornerRadius));
        } else if (config.centerCrop) {
            request.centerCrop();
        }
        if (config.target != null) {
            request.into((Target) config.target);
        } else {
            request.into(config.imageView);
        }
    }

    public static void load(Context context, ImageConfig config) {
        displayImage(context, config);
    }

    /**
     * The disk-cache file of the downloaded source of config's URL (where Glide's default disk
     * cache keeps images loaded with {@link CacheStrategy#SOURCE}); it exists only once the
     * image was fetched.
     */
    public static File getCacheFile(Context context, ImageConfig config) {
        if (context == null || config == null || config.url == null) return null;
        File dir = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        try {
            // Glide's source key: SHA-256 of the URL, file index 0 of the disk LRU cache.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(config.url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
            return new File(dir, sb + ".0");
        } catch (Exception e) {
            return null;
        }
    }

    public static File getCachedFile(Context context, ImageConfig config) {
        return getCacheFile(context, config);
    }

    /** Rounds the corners by radius pixels, or crops to a circle when radius is negative. */
    static class RoundTransformation extends BitmapTransformation {
        private final int radius;

        RoundTransformation(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            int w = source.getWidth();
            int h = source.getHeight();
            Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
            if (result == null) result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = radius < 0 ? Math.min(w, h) / 2f : radius;
            new Canvas(result).drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            return "climageloader.round." + radius;
        }
    }
}
