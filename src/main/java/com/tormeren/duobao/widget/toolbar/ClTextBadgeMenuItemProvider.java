/*
 * Static helpers that update a menu item's action view, expecting a ViewGroup whose child 0 holds
 * the title (text or image) and whose child 1 is the badge TextView. The provider itself returns
 * no view from onCreateActionView, so that layout must be supplied elsewhere. When the action view
 * is missing or not a ViewGroup, the setters do nothing and getBadgeView returns null.
 */
package com.tormeren.duobao.widget.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.dratetia.support.clutils.utils.DisplayUtils;

/**
 * 带数字的红点角标 action provider
 */
public class ClTextBadgeMenuItemProvider extends ActionProvider {
    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public ClTextBadgeMenuItemProvider(Context context) {
        super(context);
    }

    public static void setTitle(MenuItem item) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            // getChildAt returns null when there is no child, hence the check; a child 0 that is
            // not a TextView throws ClassCastException.
            TextView textView = (TextView) vGroup.getChildAt(0);
            if (textView != null) {
                textView.setText(item.getTitle());
            }
        }
    }

    public static void setTitle(MenuItem item, int resId) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            // This overload needs child 0 to be an ImageView, so a given layout fits only one of
            // the two setTitle methods.
            ImageView textView = (ImageView) vGroup.getChildAt(0);
            if (textView != null) {
                // decodeResource returns null when the resource cannot be decoded, which clears
                // the image.
                Bitmap bitmap = BitmapFactory.decodeResource(textView.getResources(), resId);
                textView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * @param textColor       color string for {@link Color#parseColor(String)}
     * @param backgroundColor color string for {@link Color#parseColor(String)}
     */
    public static void setBadgeText(MenuItem item, String text, String textColor, String backgroundColor) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;

            TextView textView = (TextView) vGroup.getChildAt(1);
            if (textView != null) {
                // Null or empty text hides the badge with INVISIBLE, so it keeps its space in the
                // layout.
                if (TextUtils.isEmpty(text)) {
                    textView.setVisibility(View.INVISIBLE);
                } else {
                    textView.setPadding(DisplayUtils.dpToPx(5f), 0, DisplayUtils.dpToPx(5f), 0);
                    textView.setVisibility(View.VISIBLE);

                    int dpToPx = DisplayUtils.dpToPx(20f);
                    GradientDrawable drawable = new GradientDrawable();

                    // Both colors share one try: with backgroundColor "#00FF00" and textColor
                    // "red1", the green fill is set, then the text color throws and the fill is
                    // replaced by the fallback too.
                    try {
                        drawable.setColor(Color.parseColor(backgroundColor));
                        textView.setTextColor(Color.parseColor(textColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable.setColor(Color.parseColor("#F24130"));
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }

                    // A 20dp radius gives fully round ends to any badge up to 40dp tall.
                    drawable.setCornerRadius(dpToPx);
                    textView.setBackground(drawable);

                    textView.setText(text);
                }
            }
        }
    }

    /**
     * Also returns null when the ViewGroup has no child at index 1.
     */
    public static View getBadgeView(MenuItem item) {
        View actionView = MenuItemCompat.getActionView(item);
        if (actionView != null && actionView instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) actionView;
            return vGroup.getChildAt(1);
        }
        return null;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
