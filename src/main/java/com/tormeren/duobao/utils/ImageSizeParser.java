/*
 * Extracts an image's width and height from the digits embedded in its file name.
 */
package com.tormeren.duobao.utils;

import android.text.TextUtils;

import com.dratetia.support.clutils.utils.image.ImageSize;
import com.dratetia.support.clutils.utils.image.ImageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSizeParser extends ImageUtils {

    //125_25.jpg 或 16024_25.jpg
    private static final Pattern PAIR_PATTERN = Pattern.compile("(\\d+_\\d+\\.)");

    private static final Pattern QUAD_PATTERN = Pattern.compile("(\\d+_\\d+_\\d+_\\d+\\.)");

    /**
     * 文件名格式12345_20或123465_1234_190_150.jpg
     */
    public static ImageSize parseImageSize(String originImage) {
        ImageSize imageSize = new ImageSize();
        if (!TextUtils.isEmpty(originImage)) {
            // find() takes the first digits_digits run followed by a dot: "12345_20.jpg" gives
            // 12345 by 20, and "123465_1234_190_150.jpg" gives 190 by 150, because the earlier
            // pairs are followed by an underscore.
            Matcher matcher = PAIR_PATTERN.matcher(originImage);
            if (matcher.find()) {
                String[] splits = matcher.group().split("_");
                try {
                    imageSize.width = Integer.valueOf(splits[0]);
                    // The second part keeps the matched dot, e.g. "20.", so it is parsed as a
                    // float and truncated to an int.
                    imageSize.height = ((Float) Float.parseFloat(splits[1])).intValue();
                } catch (Exception ignored) {
                }
            }
        }
        return imageSize;
    }
}
