/*
 * Turns the content-height pager into a self-advancing one. A Handler posts scrollToNext after
 * scrollInterval ms, and scrollToNext moves one page forward with animation and then schedules
 * itself again. A touch down stops the timer and an up or cancel restarts it, and each is also
 * reported to an optional DownUpListener. Detaching from the window stops the timer and attaching
 * restarts it. Every restart is gated by the autoScroll flag, so nothing runs until
 * setAutoScroll(true) has been called.
 */
package com.dratetia.libraries.clui.viewpager;

import android.os.Handler;
import android.view.MotionEvent;

/**
 * 自动滚动的ViewPager
 *
 */
public class CLAutoViewPager extends CLWrapContentViewPager {

    private boolean autoScroll;
    /**
     * Delay in ms between automatic advances; if never set it stays 0 and each advance is posted
     * with no delay.
     */
    private int scrollInterval;
    private DurationScroller scroller;
    /**
     * Bound to the Looper of the thread that builds the view; stop and schedule clear all of its
     * callbacks at once, so it must post nothing but the scroll task.
     */
    private Handler handler = new Handler();

    public CLAutoViewPager(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        try {
            // Swaps ViewPager's private scroller for one whose duration can be scaled.
            java.lang.reflect.Field field = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new DurationScroller(context);
            field.set(this, scroller);
        } catch (Exception e) {
            // When reflection fails the pager keeps its own scroller and setScrollDurationFactor
            // silently does nothing.
            scroller = null;
        }
    }

    /**
     * Setting the flag first matters because startAutoScroll checks it.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (autoScroll) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * 切换页面倍率
     *
     * @param factor 倍率
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.setDurationFactor(factor);
        }
    }

    /**
     * 设置自动切换时间
     *
     * @param interval 间隔时间(ms)
     */
    public void setScrollInterval(int interval) {
        scrollInterval = interval;
    }

    public int getScrollInterval() {
        return scrollInterval;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer-index bits so the action can be compared with the plain
        // constants.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (downUpListener != null) {
                    downUpListener.onDown();
                }
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (downUpListener != null) {
                    downUpListener.onUp();
                }
                startAutoScroll();
                break;
            default:
                break;
        }
        // Only observes the gesture; whether the pager intercepts is still decided by ViewPager.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (downUpListener != null) {
                    downUpListener.onUp();
                }
                // Restarting more than once is harmless because scheduleNextScroll clears any
                // pending advance before posting.
                startAutoScroll();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        if (autoScroll) {
            scheduleNextScroll();
        }
    }

    private void scheduleNextScroll() {
        // Clearing first keeps at most one pending advance, so repeated starts never stack timers.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(CLAutoViewPager.this::scrollToNext, scrollInterval);
    }

    private void scrollToNext() {
        // The index only grows; ViewPager clamps an index past the last page, so at the end the
        // pager stays put while the timer keeps firing.
        int nextItemIndex = getCurrentItem() + 1;
        setCurrentItem(nextItemIndex, true);
        scheduleNextScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the posted task from scrolling a view that is no longer shown.
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    public interface DownUpListener {
        void onDown();

        void onUp();
    }

    private DownUpListener downUpListener;

    public DownUpListener getDownUpListener() {
        return downUpListener;
    }

    public void setDownUpListener(DownUpListener downUpListener) {
        this.downUpListener = downUpListener;
    }
}
