/*
 * Loads asset drawables and re-encodes image files as smaller, upright JPEGs. compressToStream
 * reads the source bounds and EXIF rotation, picks a target size, decodes with a power-of-two
 * sample size, then rotateAndScale produces the exact target size and the result is encoded at
 * quality 75 into an in-memory stream. compressFile writes that stream to a temporary jpg file
 * from CacheDirectories. Failures along these paths end in a null return rather than an exception.
 */
package com.tormeren.duobao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.tormeren.duobao.model.storage.CacheDirectories;
import com.dratetia.support.clutils.utils.HttpUtils;

public class ImageUtils {
    /**
     * 加载Assets的Drawable
     *
     * @param assetName 资源名，可带路径
     */
    public static Drawable loadAssetDrawable(Context context, String assetName) {
        // Stays null when the asset cannot be opened or read; the stream is closed in every case.
        Drawable drawable = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            drawable = Drawable.createFromStream(is, null);
        } catch (IOException ignored) {
            ignored.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    public static InputStream compressToStream(String originFilePath) {
        ByteArrayOutputStream baos;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        Bitmap geimage = null;
        Bitmap resultBitmap = null;
        try {
            BitmapFactory.decodeFile(originFilePath, options);

            // 旋转角度
            int rotate = readExifRotation(originFilePath);

            int width = options.outWidth;
            int height = options.outHeight;

            // -1 means the bounds could not be decoded, so the EXIF size is used instead, with 1
            // for a missing tag.
            if (width == -1 || height == -1) {
                ExifInterface exif = new ExifInterface(originFilePath);
                height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
            }

            double imageWidth, imageHeight;

            // Square images are capped at 640 per side.
            if (height == width) {
                if (width > 640) {
                    imageWidth = 640f;
                    imageHeight = 640f;
                } else {
                    imageWidth = width;
                    imageHeight = height;
                }
            } else if (width > height) {
                // 高度大于960时按高度960等比缩放
                if (height > 960) {
                    imageHeight = 960f;
                    // Width keeps the aspect ratio, e.g. 4000x3000 gives height 960 and width
                    // 4000/3.125 = 1280.
                    imageWidth = (int) (width / (height * 1f / 960));
                } else {
                    imageWidth = width;
                    imageHeight = height;

                }
            } else {// 宽小于高
                // 宽度大于640
                if (width > 640) {
                    // e.g. 3000x4000 gives width 640 and height (int)(4000/4.6875) = 853.
                    imageHeight = (int) (height / (width * 1f / 640));
                    imageWidth = 640f;
                } else {
                    imageWidth = width;
                    imageHeight = height;
                }
            }

            // Can apply to a long landscape whose height stayed at or below 960; scaling both
            // sides by the square root of the ratio brings the area down to the cap.
            if (imageHeight * imageWidth > 2250000 * 2) {
                // 图片像素超过450W，需要压缩
                double scale2 = Math.sqrt(2250000 * 2 / (imageHeight * imageWidth));
                imageWidth = scale2 * imageWidth;
                imageHeight = scale2 * imageHeight;
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();

            int inSampleSize = 1;

            // Doubles the sample size while half the source, divided by it, still exceeds the
            // target on both axes; 4000x3000 aiming at 1280x960 stops at 2, decoding about
            // 2000x1500 and leaving the exact fit to rotateAndScale.
            while ((height / 2) / inSampleSize > imageHeight
                    && (width / 2) / inSampleSize > imageWidth) {
                inSampleSize *= 2;
            }

            options2.inSampleSize = inSampleSize;
            options2.inJustDecodeBounds = false;
            options2.outHeight = (int) (imageHeight * 1.1);
            options2.outWidth = (int) (imageWidth * 1.1);

            // A null decode makes rotateAndScale throw, and the empty catch turns that into a null
            // return.
            geimage = BitmapFactory.decodeFile(originFilePath, options2);
            resultBitmap = rotateAndScale(geimage, rotate, imageWidth, imageHeight);

            baos = new ByteArrayOutputStream();
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            inputStream = new ByteArrayInputStream(baos.toByteArray());
            baos.flush();
            baos.close();
        } catch (Exception ignored) {
        } finally {
            // The isRecycled checks let each bitmap be recycled once even if both variables hold
            // the same object.
            if (geimage != null && !geimage.isRecycled()) {
                geimage.recycle();
            }
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        }
        return inputStream;
    }

    public static File compressFile(Context context, File file) {
        // Returns null for a null or missing file, for a decode failure and for a write failure.
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream inputStream = compressToStream(file.getAbsolutePath());
        if (inputStream == null) {
            return null;
        }
        // Both streams are closed in the finally block, on the IOException path too.
        File destFile = CacheDirectories.cearteTempFile(context, "jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            HttpUtils.copy(inputStream,fos);
            fos.flush();
        } catch (IOException e) {
            return null;
        } finally {
            HttpUtils.closeQuietly(inputStream);
            HttpUtils.closeQuietly(fos);
        }
        return destFile;
    }

    /**
     * Rotates first, then scales x by fitWidth/width and y by fitHeight/height, both ratios taken
     * from the unrotated bitmap size, with filtering on.
     */
    public static Bitmap rotateAndScale(Bitmap geimage, int rotate, double fitWidth,
                                         double fitHeight) {
        int width = geimage.getWidth();
        int height = geimage.getHeight();
        Matrix m = new Matrix();
        if (rotate != 0) {
            m.postRotate(rotate);
        }
        m.postScale((float) fitWidth / width, (float) fitHeight / height);
        return Bitmap.createBitmap(geimage, 0, 0, width, height, m, true);
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees; a read failure, a missing tag and
     * any other orientation all give 0.
     */
    public static int readExifRotation(String path) {
        int exifOrientation = 1;
        int rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            exifOrientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;
    }
}
