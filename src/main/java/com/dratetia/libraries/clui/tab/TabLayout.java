package com.dratetia.libraries.clui.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width text tabs with a sliding underline, kept in step with a ViewPager (one tab
 * per page, titled by the adapter's page titles).
 */
public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class SimpleOnTabSelectedListener implements OnTabSelectedListener {
        @Override
        public void onTabSelected(Tab tab) {
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }

    public static final class Tab {
        private final CharSequence text;
        private final int position;
        final TextView view;

        Tab(CharSequence text, int position, TextView view) {
            this.text = text;
            this.position = position;
            this.view = view;
        }

        public CharSequence getText() {
            return text;
        }

        public int getPosition() {
            return position;
        }
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFF333333;

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private int indicatorWidth = -1;
    private boolean textBoldOnSelected;
    private int selected = -1;
    private float indicatorPosition;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(SELECTED_TEXT_COLOR);
    }

    /** One tab per page of the pager's adapter; selecting a tab turns the page and back. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(adapter.getPageTitle(i), i);
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                indicatorPosition = position + offset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        if (count > 0) {
            select(pager.getCurrentItem());
        }
    }

    private void addTab(CharSequence text, final int position) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setTextColor(TEXT_COLOR);
        view.setOnClickListener(v -> {
            if (viewPager != null && position != selected) {
                viewPager.setCurrentItem(position);
            } else {
                select(position);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.add(new Tab(text, position, view));
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab tab = tabs.get(position);
        if (position == selected) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected >= 0 ? tabs.get(selected) : null;
        selected = position;
        indicatorPosition = position;
        if (old != null) {
            old.view.setTextColor(TEXT_COLOR);
            old.view.setTypeface(Typeface.DEFAULT);
        }
        tab.view.setTextColor(SELECTED_TEXT_COLOR);
        tab.view.setTypeface(textBoldOnSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        invalidate();
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old != null) {
                l.onTabUnselected(old);
            }
            l.onTabSelected(tab);
        }
    }

    /** Width of the underline in px; by default it spans the whole tab. */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextBoldOnSelected(boolean bold) {
        textBoldOnSelected = bold;
        if (selected >= 0) {
            tabs.get(selected).view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabs.isEmpty()) {
            return;
        }
        int index = (int) indicatorPosition;
        float fraction = indicatorPosition - index;
        View tab = getChildAt(index);
        View next = getChildAt(Math.min(index + 1, getChildCount() - 1));
        if (tab == null || next == null) {
            return;
        }
        float center = (tab.getLeft() + tab.getRight()) / 2f * (1 - fraction)
                + (next.getLeft() + next.getRight()) / 2f * fraction;
        float half = (indicatorWidth > 0 ? indicatorWidth : tab.getWidth()) / 2f;
        canvas.drawRect(center - half, getHeight() - indicatorHeight, center + half, getHeight(),
                indicatorPaint);
    }
}
