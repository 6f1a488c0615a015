/*
 * Turns a string into a file name from the MD5 digest of its default-charset bytes, written in
 * base 36.
 */
package com.dratetia.support.download.hash;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5NameHasher implements NameHasher {
    /**
     * 字符串加密成MD5
     *
     * @param str 输入字符串
     * @return MD5值的36进制字符串
     */
    @Override
    public String hash(String str) {
        if (TextUtils.isEmpty(str)) return "";
        byte[] buffer = md5(str.getBytes());
        // The digest is read as a signed number, so abs() drops the sign and leading zero bytes
        // vanish, making name length vary.
        BigInteger bigInt = new BigInteger(buffer);
        String hash = bigInt.abs().toString(36);
        return hash;
    }

    private byte[] md5(byte[] bytes) {
        byte[] bts = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            bts = md5.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return bts;
    }
}
