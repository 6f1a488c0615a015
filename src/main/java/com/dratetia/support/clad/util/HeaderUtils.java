package com.dratetia.support.clad.util;

import java.net.URLEncoder;

/** Makes a value safe for an HTTP header: null becomes "", non-ASCII text is URL-encoded. */
public class HeaderUtils {

    public static String encode(String value) {
        if (value == null) return "";
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c >= 0x7f) {
                try {
                    return URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return value;
    }
}
