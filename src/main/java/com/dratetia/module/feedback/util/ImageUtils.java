/*
 * Shrinks a photo file for upload. It reads the image bounds and EXIF orientation, picks a target
 * size that fits the photo into about 640 wide by 960 tall and caps it at 4.5 million pixels, and
 * decodes with a power-of-two sample size. The result is then rotated, scaled to the target and
 * returned as JPEG bytes at quality 75. Any failure returns null, and both bitmaps are recycled on
 * every path.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {


    /**
     * 压缩图片
     *
     * @param context   上下文对象
     * @param imagePath 图片路径
     * @return 压缩后图片转换为byte输出流
     */
    public static byte[] compressImage(Context context, String imagePath) {
        Bitmap originBitmap = null, targetBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int rotateDegree = readExifRotation(imagePath);
            int outSrcWidth = options.outWidth;
            int outSrcHeight = options.outHeight;
            double expectWidth = 640.0;
            double expectHeight = 960.0;
            //分辨率大小
            if (outSrcHeight == outSrcWidth) {
                if (outSrcWidth > 640) {
                    expectHeight = 640;
                } else {
                    expectWidth = outSrcWidth;
                    expectHeight = outSrcHeight;
                }
            } else if (outSrcWidth > outSrcHeight) {
                if (outSrcHeight > 960) {
                    expectWidth = (int) (outSrcWidth / (outSrcHeight * 1.0F / 960.0F));
                } else {
                    expectWidth = outSrcWidth;
                    expectHeight = outSrcHeight;
                }
            } else {
                // Portrait images wider than 640 are scaled to width 640, e.g. 3000x4000 gives
                // 4000/4.6875 = 853, so 640x853.
                if (outSrcWidth > 640) {
                    expectHeight = (int) (outSrcHeight / (outSrcWidth * 1.0F / 640.0F));
                } else {
                    expectWidth = outSrcWidth;
                    expectHeight = outSrcHeight;
                }
            }

            double scale = expectWidth * expectHeight;
            // Only sizes kept as they are can pass the cap; e.g. 6000x900 is 5.4M pixels, the
            // factor is sqrt(4.5/5.4) ≈ 0.913, giving about 5477x822.
            if (scale > 4500000) {
                scale = Math.sqrt(4500000f / scale);
                expectWidth = expectWidth * scale;
                expectHeight = expectHeight * scale;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            int height = outSrcHeight / 2;
            int width = outSrcWidth / 2;
            // Sampling doubles while both halved sides still exceed the target; e.g. 4000x3000 to
            // 1280x960 halves to 2000x1500, reaches 2, then stops because 750 is not above 960.
            while ((height / opts.inSampleSize) > expectHeight && (width / opts.inSampleSize) > expectWidth) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.outHeight = (int) (expectHeight * 1.1);
            opts.outWidth = (int) (expectWidth * 1.1);
            originBitmap = BitmapFactory.decodeFile(imagePath, opts);
            // If decoding returned null, this call throws and the method returns null.
            targetBitmap = rotateAndScale(originBitmap, rotateDegree, expectWidth, expectHeight);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
            os.flush();
            os.close();
            return os.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // createBitmap can return its source when nothing changes, so isRecycled guards
            // against recycling the same bitmap twice.
            if (originBitmap != null && !originBitmap.isRecycled()) {
                originBitmap.recycle();
            }
            if (targetBitmap != null && !targetBitmap.isRecycled()) {
                targetBitmap.recycle();
            }
        }

    }

    /**
     * 旋转并且压缩图片
     *
     * @param origin    需要处理的图片
     * @param rotate    旋转角度
     * @param dstWidth  目标分辨率宽度
     * @param dstHeight 目标分辨率高度
     * @return Bitmap对象
     */
    public static Bitmap rotateAndScale(Bitmap origin, int rotate, double dstWidth,
                                        double dstHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();

        Matrix matrix = new Matrix();
        if (rotate != 0) {
            matrix.postRotate(rotate);
        }

        // With no rotation the output is exactly dstWidth by dstHeight, e.g. 2000x1500 to 1280x960
        // uses 0.64 on both axes.
        matrix.postScale((float) dstWidth / (float) width,
                (float) dstHeight / (float) height);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
        return newBM;
    }

    /**
     * 获取图片方向角度
     *
     * @param filePath 图片路径
     * @return 旋转角度
     */
    public static int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // A missing tag falls back to normal; flipped or transposed orientations also yield 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotation = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotation = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotation = 270;
                    break;
                }
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            e.printStackTrace();
        }
        return rotation;
    }

}
