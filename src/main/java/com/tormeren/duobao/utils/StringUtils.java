package com.tormeren.duobao.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * 13812345678 becomes 138****5678; other lengths come back unchanged, null as "".
     */
    public static String maskPhone(String phone) {
        if (phone == null) return "";
        if (phone.length() != 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Keeps printable ASCII only, so the value is safe in a header or query; null gives "".
     */
    public static String stripSpecialChars(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0x1f && c < 0x7f) sb.append(c);
        }
        return sb.toString();
    }
}
