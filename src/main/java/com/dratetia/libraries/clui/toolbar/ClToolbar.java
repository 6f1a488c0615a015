package com.dratetia.libraries.clui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.dratetia.libraries.clui.R;

/**
 * The app's title bar: an androidx Toolbar (title, menu, navigation button) with a centred middle
 * title, and custom views placed at a gravity.
 */
public class ClToolbar extends FrameLayout {

    protected Toolbar toolbar;
    private TextView middleTitle;

    public ClToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setContentInsetsRelative(0, 0);
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        toolbar.setMinimumHeight(a.getDimensionPixelSize(0, (int) (48 * getResources().getDisplayMetrics().density)));
        a.recycle();
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the back button and hands its clicks to listener. */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        if (toolbar.getNavigationIcon() == null) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material));
        }
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public CharSequence getTitle() {
        return toolbar.getTitle();
    }

    /** A title centred in the bar whatever the navigation button and menu take. */
    public void setMiddleTitle(String title) {
        if (middleTitle == null) {
            middleTitle = new TextView(getContext());
            middleTitle.setSingleLine();
            middleTitle.setTextSize(17);
            middleTitle.setTextColor(0xFF333333);
            addViewWithGravity(middleTitle, Gravity.CENTER);
        }
        middleTitle.setText(title);
    }

    public Menu getMenu() {
        return toolbar.getMenu();
    }

    public void setMenuItemVisible(int id, boolean visible) {
        MenuItem item = toolbar.getMenu().findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Adds view to the bar at gravity (Gravity.LEFT, RIGHT or CENTER). */
    public void addViewWithGravity(View view, int gravity) {
        toolbar.addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity | Gravity.CENTER_VERTICAL));
    }

    /**
     * Fits the bar to activity's window: where the content is laid out under the status bar, the
     * bar is padded down by the status bar's height.
     */
    public static void attach(Activity activity, ClToolbar bar) {
        if (activity == null || bar == null) {
            return;
        }
        boolean underStatusBar = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (underStatusBar && id > 0) {
            bar.setPadding(bar.getPaddingLeft(), activity.getResources().getDimensionPixelSize(id),
                    bar.getPaddingRight(), bar.getPaddingBottom());
        }
    }
}
