/*
 * A wrap-content ViewPager that moves forward one page at a time on a timer while attached to a
 * window. A Handler posts scrollToNext after scrollDuration ms, and each step schedules the next,
 * forming a loop. A touch down pauses the loop and an up or cancel restarts it with a full delay,
 * telling an optional DownUpListener each time. The inner scroller is swapped by reflection for a
 * ScaledScroller so the page-change animation speed can be scaled.
 */
package com.tormeren.duobao.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import com.dratetia.libraries.clui.viewpager.CLWrapContentViewPager;

import java.lang.reflect.Field;

public class AutoViewPager extends CLWrapContentViewPager {

    /**
     * Stays null if the reflection swap fails, which makes setScrollDurationFactor a no-op.
     */
    private ScaledScroller scroller = null;
    /**
     * Delay in ms between automatic page changes, not the animation length; default 4 seconds.
     */
    private int scrollDuration = 4000;

    /**
     * Bound to the Looper of the thread that creates the view, where scrollToNext then runs.
     */
    private Handler handler = new Handler();
    private DownUpListener downUpListener;

    public AutoViewPager(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init(paramContext);
    }

    private void init(Context paramContext) {
        replaceScroller();
    }

    private void replaceScroller() {
        try {
            Field localField1 = ViewPager.class.getDeclaredField("mScroller");
            localField1.setAccessible(true);
            Field localField2 = ViewPager.class.getDeclaredField("sInterpolator");
            localField2.setAccessible(true);
            // Reuses ViewPager's own static interpolator, keeping its easing curve.
            this.scroller = new ScaledScroller(getContext(), (Interpolator) localField2.get(null));
            localField1.set(this, this.scroller);
            localField1.setAccessible(false);
            localField2.setAccessible(false);
            return;
        } catch (Exception localException) {
            // 这里不能抛，抛了会搞挂的，用以前的逻辑
            return;
        }
    }

    public void setScrollDurationFactor(double paramDouble) {
        if (this.scroller != null) {
            this.scroller.setScrollDurationFactor(paramDouble);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only down, up and cancel are handled; a cancel resumes autoplay like an up.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (downUpListener != null) {
                    downUpListener.onTouchDown();
                }
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (downUpListener != null) {
                    downUpListener.onTouchUp();
                }
                startAutoPlay();
                break;
        }
        // Events are only observed here; interception is still decided by ViewPager.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Up and cancel can reach both this and onInterceptTouchEvent, so onTouchUp may fire
        // twice; the restart stays single because scheduling clears pending posts first.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (downUpListener != null) {
                    downUpListener.onTouchUp();
                }
                startAutoPlay();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void stopAutoPlay() {
        // The null token removes every pending post and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void startAutoPlay() {
        scheduleNextPage();
    }

    private void scheduleNextPage() {
        // Clearing first keeps at most one pending step.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> scrollToNext(), scrollDuration);
    }

    private void scrollToNext() {
        setCurrentItem(getCurrentItem() + 1, true);
        scheduleNextPage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }


    public DownUpListener getDownUpListener() {
        return downUpListener;
    }

    public void setDownUpListener(DownUpListener downUpListener) {
        this.downUpListener = downUpListener;
    }

    /**
     * The new delay takes effect at the next scheduling; a step already posted keeps its old
     * delay.
     */
    public void setDuration(int time) {
        scrollDuration = time;
    }


    public interface DownUpListener {
        void onTouchDown();

        void onTouchUp();
    }
}
