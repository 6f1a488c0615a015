/*
 * Toolbar subclass with three setters that apply a background resource, a color or a drawable to
 * the inherited toolbar field; each replaces the background, so the last call wins.
 */
package com.tormeren.duobao.widget.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ClToolbar extends com.dratetia.libraries.clui.toolbar.ClToolbar {
    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToolBarBackground(int colorResId) {
        toolbar.setBackgroundResource(colorResId);
    }

    public void setToolBarBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    public void setToolBarBackgroundDrawable(Drawable drawable) {
        toolbar.setBackground(drawable);
    }
}
