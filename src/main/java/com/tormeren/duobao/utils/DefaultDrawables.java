/*
 * Holds one shared, static light-gray ColorDrawable used as a default background.
 */
package com.tormeren.duobao.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class DefaultDrawables {
     public static final Drawable grayBackground = new ColorDrawable(0xffe9e9e9);
}
