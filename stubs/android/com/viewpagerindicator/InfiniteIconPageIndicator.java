/* Stand-in for the view-pager indicator library (a fork of com.viewpagerindicator with an endless pager), which no registry serves: called members only, under the names the app uses. */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots for a pager whose adapter is an O00000o0: one dot per real page, the one of the
 * current page (position modulo the dot count) selected. O000000o() rebuilds the dots after the
 * adapter's data changed.
 */
public class InfiniteIconPageIndicator extends LinearLayout {
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };
    private ViewPager pager;

    public InfiniteIconPageIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        O000000o();
    }

    /** Rebuilds the dots from the adapter. */
    public void O000000o() {
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (!(adapter instanceof O00000o0)) {
            return;
        }
        O00000o0 icons = (O00000o0) adapter;
        int gap = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.O000000o(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(icons.O000000o(i));
            dot.setPadding(gap, 0, gap, 0);
            addView(dot);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == position % count);
        }
    }
}
