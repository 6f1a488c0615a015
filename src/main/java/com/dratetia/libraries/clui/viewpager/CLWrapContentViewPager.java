/*
 * A ViewPager that, when heightWrapContent is on, sizes its height to the tallest of its first two
 * children, each measured with no height limit. Otherwise it measures exactly like ViewPager.
 * maxChildHeight collects the tallest value during one pass and is reset afterwards.
 */
package com.dratetia.libraries.clui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度可以自适应的ViewPager
 */
public class CLWrapContentViewPager extends ViewPager {

    private boolean heightWrapContent;

    public void setIsHeightWrapContent(boolean isHeightWrapContent) {
        heightWrapContent = isHeightWrapContent;
        // invalidate() only schedules a redraw; the new mode is applied the next time the view is
        // measured.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;
        if (heightWrapContent) {
            // 以不限高度测量前两个子View，取最大高度
            if (getChildCount() > 0) {
                // Only the first two children are checked; e.g. heights 300 and 450 give an exact
                // height of 450.
                for (int i = 0; i < Math.min(getChildCount(), 2); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int h = child.getMeasuredHeight();
                    if (h > maxChildHeight) {
                        maxChildHeight = h;
                    }
                }
            }

            // With no children, or only zero-height ones, the parent's own height spec is used
            // unchanged.
            height = maxChildHeight > 0 ? MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY) : heightMeasureSpec;
            // Resetting lets the next pass start from zero, so the height can shrink as well as
            // grow.
            maxChildHeight = 0;
            super.onMeasure(widthMeasureSpec, height);
        } else {
            super.onMeasure(widthMeasureSpec, height);
        }
    }

    int maxChildHeight;

    protected CLWrapContentViewPager() {
        super(null);
    }

    public CLWrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
