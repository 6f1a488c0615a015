/*
 * Plain View that carries a tab's text, icon and count in public mutable fields and adds no
 * drawing or layout of its own.
 */
package com.dratetia.libraries.clui.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 保存选项卡文本与图标等信息的View
 */
@SuppressLint({"RestrictedApi", "PrivateResource"})
public class TabTextView extends View {

    public CharSequence text;

    public Drawable icon;

    public int count;

    public TabTextView(Context context) {
        super(context);
    }

}
