package com.dratetia.libraries.clui.viewpager;

import android.widget.Scroller;

/**
 * CLViewPager 滚动器, 可控制滑动页面的时间
 */
public class DurationScroller extends Scroller {

    private double durationFactor;

    protected DurationScroller() {
        super(null);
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
        // set the factor is 0.0, giving a duration of 0.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }
}
