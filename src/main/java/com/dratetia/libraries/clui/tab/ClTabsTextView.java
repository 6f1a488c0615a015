package com.dratetia.libraries.clui.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tab title of ClTabsView: checked (the selected tab) shows in the view's selected state, so a
 * colour state list on the text picks the selected colour.
 */
public class ClTabsTextView extends AppCompatTextView {

    public ClTabsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
