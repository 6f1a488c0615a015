package com.dratetia.libraries.clui.viewpager;

import android.widget.Scroller;

/**
 * CLViewPager 滚动器, 可控制滑动页面的时间
 */
public class DurationScroller extends Scroller {

    private double durationFactor = 1.0;

    protected DurationScroller() {
        super(null);
    }

    public DurationScroller(android.content.Context context) {
        super(context);
    }

    /**
     * 切换页面倍率
     *
     * @param factor 倍率
     */
    public void setDurationFactor(double factor) {
        durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Every scroll duration is multiplied, e.g. 250 ms with factor 2.0 becomes 500 ms; until
        // set the factor is 1.0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
