/*
 * Action provider that builds a text-only action view for a menu item. The view is a FrameLayout
 * styled as an action button, holding one centered text view with the item's title and a
 * state-based text color. Static helpers later change that text view's title, color or enabled
 * state by reaching it as child 0 of the action view.
 */
package com.tormeren.duobao.widget.toolbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.tormeren.duobao.R;
import com.dratetia.support.clutils.utils.DisplayUtils;

public class ClTextMenuItemProvider extends ActionProvider {
    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public ClTextMenuItemProvider(Context context) {
        super(context);
    }

    /**
     * The view is built here, per item; the text view must stay child 0 of the FrameLayout for the
     * static helpers below.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateActionView(MenuItem forItem) {
        FrameLayout frameLayout = new FrameLayout(getContext(), null, R.attr.actionButtonStyle);

        TextView textView;
        AppCompatTextView app = new AppCompatTextView(getContext(), null, R.attr.actionMenuTextAppearance);
        textView = app;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );

        lp.gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);
        textView.setText(forItem.getTitle());

        int margin = DisplayUtils.dpToPx(2f);
        int padding = margin * 2;
        // Horizontal padding is twice padding, four times margin: 8dp on each side against 2dp top
        // and bottom.
        textView.setPadding(padding * 2, margin, padding * 2, margin);

        textView.setTextColor(createTextColorStateList());
        frameLayout.addView(textView);
        return frameLayout;
    }

    /**
     * ColorStateList takes the first row whose states all match: pressed comes first, disabled
     * next, and the empty row matches everything else, so a pressed disabled item shows the first
     * color.
     */
    private ColorStateList createTextColorStateList() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{},};
        int[] colors = new int[]{0xffdddddd, 0xffc4dbeb, 0xff4f91f3};
        ColorStateList myList = new ColorStateList(states, colors);
        return myList;
    }

    /**
     * Rounded 10dp outline with a 1dp white stroke and transparent fill.
     */
    private Drawable createBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DisplayUtils.dpToPx(10f));
        gd.setStroke(DisplayUtils.dpToPx(1f), 0xffffffff);
        gd.setColor(Color.TRANSPARENT);
        return gd;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }

    public static void setTitle(MenuItem item) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            TextView textView = (TextView) vGroup.getChildAt(0);
            if (textView != null) {
                textView.setText(item.getTitle());
            }
        }
    }

    /**
     * Sets a single color, replacing the state list from onCreateActionView, so pressed and
     * disabled colors no longer change after this call.
     */
    public static void setTitleColor(MenuItem item, int color) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            TextView textView = (TextView) vGroup.getChildAt(0);
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    /**
     * Reads the action view directly from MenuItem rather than through MenuItemCompat; disabling
     * switches the text to the disabled row of the color list unless setTitleColor replaced it.
     */
    public static void setEnabled(MenuItem item, boolean enable) {
        View actionView = item.getActionView();
        if (actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            TextView textView = (TextView) vGroup.getChildAt(0);
            if (textView != null) {
                textView.setEnabled(enable);
            }
        }
    }
}
