/*
 * Holds one button entry for ButtonGridDialog: an icon and a text color resource, each treated as
 * none when 0, the label, a visibility flag that starts true, and the TextView the dialog builds
 * and stores with setView.
 */
package com.tormeren.duobao.widget.dialog;

import android.widget.TextView;

/**
 * 通用文字弹窗中的按钮项
 */
public class DialogItem {
    private int iconRes;
    private String text;
    private int textColorRes;
    private boolean visible = true;
    private TextView view;

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public TextView getView() {
        return view;
    }

    public void setView(TextView view) {
        this.view = view;
    }

    public boolean isVisible() {
        return visible;
    }
}
