package com.dratetia.support.clutils.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Hex digests. Companion.hash and Digest.hash give the MD5 hex of a UTF-8 string.
 */
public class HashUtils {

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public static class MD5 {
        public static String digestHex(byte[] data) {
            try {
                return hex(MessageDigest.getInstance("MD5").digest(data));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public static String digestHex(InputStream in) throws IOException {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
                return hex(md.digest());
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            } finally {
                HttpUtils.closeQuietly(in);
            }
        }
    }

    public static class Digest {
        public static String hash(String s) {
            try {
                return MD5.digestHex(s.getBytes("UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Companion {
        public static String hash(String s) {
            return Digest.hash(s);
        }
    }
}
