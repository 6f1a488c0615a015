/*
 * Provides an uppercase SHA-1 hex digest of a string and random alphanumeric strings; both share
 * only static state, so no instance is needed.
 */
package com.tormeren.duobao.utils;

import java.security.MessageDigest;
import java.util.Random;

public class HashUtils {

    private static char[] ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private static Random random = new Random();

    /**
     * SHA1 签名算法
     *
     * @param text 需要签名的文本
     * @return 返回签名后的文本，null表示签名失败
     */
    public static String sha1Hex(String text) {

        // Null or empty input gives null, the same result as a failed digest, so callers cannot
        // tell the two apart.
        if (text == null || text.length() == 0) {
            return null;
        }

        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            // getBytes() with no argument encodes with the platform default charset.
            mdTemp.update(text.getBytes());
            byte[] digest = mdTemp.digest();
            int byteCount = digest.length;
            char buf[] = new char[byteCount * 2];

            int k = 0;
            for (byte aDigest : digest) {
                // The byte is sign-extended before the shift, and the 0xf mask keeps only the high
                // nibble; for byte 0xAB (-85) this picks 'a', and the next line picks 'b'.
                buf[k++] = hexDigits[(aDigest >>> 4) & 0xf];
                buf[k++] = hexDigits[aDigest & 0xf];
            }
            // SHA-1 gives 20 bytes, so the result is always 40 characters, with the lowercase
            // table letters turned uppercase.
            return new String(buf).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    public static String randomString(int length) {
        // Zero or negative lengths return null rather than an empty string.
        if (length < 1) {
            return null;
        }
        char[] randBuffer = new char[length];
        for (int i = 0; i < randBuffer.length; i++) {
            // Each character is drawn independently from the 62-character alphabet through one
            // shared Random.
            randBuffer[i] = ALPHABET[random.nextInt(ALPHABET.length)];
        }
        return new String(randBuffer);
    }
}
