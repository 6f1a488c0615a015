/*
 * Reads the saved text font size from a private shared-preferences file.
 */
package com.dratetia.libraries.clui.text.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 字体偏好设置
 */
public class TextSizePrefs {

    private static String PREFS_NAME = "clui_config_prefs";
    private static String FONT_SIZE_KEY = "setting_text_font_size";

    /**
     * return -1 is not set.
     */
    public static int getFontSize(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Gives -1 when the key has never been written.
        return sharedPreferences.getInt(FONT_SIZE_KEY, -1);
    }

}
