/*
 * Extends the AppBarLayout behavior so that an app bar fling and a RecyclerView fling stop
 * fighting. A finger down or a new nested scroll reaches into the parent HeaderBehavior by
 * reflection and cancels its running fling. A RecyclerView fling, seen as a non-touch nested
 * pre-scroll, sets isFlinging. The next intercepted touch copies that into blockScroll, and while
 * it is set nested scrolls are not passed to the app bar. onStopNestedScroll clears both flags,
 * and an upward list fling is stopped once the list is at its bottom and the app bar is fully
 * collapsed.
 */
package com.tormeren.duobao.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class RecyclerViewFlingBehavior extends AppBarLayout.Behavior {
    /**
     * Set by any non-touch nested pre-scroll and cleared only in onStopNestedScroll.
     */
    private boolean isFlinging;
    /**
     * Copy of isFlinging taken on each intercepted touch; true means the touch arrived during a
     * fling, and nested scrolls then skip the app bar until the scroll stops.
     */
    private boolean blockScroll;

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return handleInterceptTouch(parent, ((AppBarLayout) child), ev);
    }

    public RecyclerViewFlingBehavior() {
    }

    public RecyclerViewFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean handleInterceptTouch(CoordinatorLayout parent, AppBarLayout abl, MotionEvent event) {
        blockScroll = isFlinging;
        //手指down的时候停止掉Appbar的FlingRunnable
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stopping on down lets the finger catch the app bar instead of the fling carrying on
            // under it.
            stopFlingAnimation(abl);
        }

        return super.onInterceptTouchEvent(parent, abl, event);
    }


    /**
     * Reads HeaderBehavior's private flingRunnable and scroller fields; a missing field or an
     * access error is printed and ignored, leaving any fling running.
     */
    private void stopFlingAnimation(AppBarLayout abl) {
        try {
            Class<?> headerBehaviorType = findHeaderBehaviorClass(getClass());
            Field mFlingRunnableFiled = headerBehaviorType.getDeclaredField("flingRunnable");
            Field mScrollerField = headerBehaviorType.getDeclaredField("scroller"); //HeaderBehavior
            mFlingRunnableFiled.setAccessible(true);
            mScrollerField.setAccessible(true);
            Runnable mFlingRunnable = (Runnable) mFlingRunnableFiled.get(this);
            OverScroller mScroller = (OverScroller) mScrollerField.get(this);
            if (mFlingRunnable != null) {
                // Removing the posted runnable and nulling the field stops further fling frames;
                // the scroller abort below ends the animation those frames read.
                abl.removeCallbacks(mFlingRunnable);
                mFlingRunnableFiled.set(this, null);
            }
            if (mScroller != null && !mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks up the superclass chain from the runtime class until the class named HeaderBehavior.
     */
    private Class<?> findHeaderBehaviorClass(Class<?> type) {
        Class<?> superclass = type.getSuperclass();
        if (superclass.getName().equals("com.google.android.material.appbar.HeaderBehavior")) {
            return superclass;
        }
        return findHeaderBehaviorClass(superclass);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // A new nested scroll also cancels an app bar fling before the normal start logic runs.
        stopFlingAnimation(child);
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // TYPE_NON_TOUCH marks scrolling driven by a fling rather than a finger.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            isFlinging = true;
            //手指向上滑动
            stopRecyclerFling(target, child, dy);
        }
        // super is skipped while blocked, so the app bar neither moves nor consumes dy.
        if (!blockScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!blockScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Reset after super so the next gesture starts unblocked.
        isFlinging = false;
        blockScroll = false;
    }


    private void stopRecyclerFling(View target, AppBarLayout abl, int dy) {
        // dy > 0 means the content is being scrolled toward its end.
        if (target instanceof RecyclerView && dy > 0) {  //手指向上拉
            RecyclerView recyclerView = (RecyclerView) target;
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING //RecyclerView正在惯性滚动
                    && !recyclerView.canScrollVertically(1) //不能向下继续滚动，证明到底部了
                    && abl.getTotalScrollRange() <= -getTopAndBottomOffset()) { //appbarLayout完全折叠
                // Stops only while the list is settling, cannot scroll further down and the bar is
                // collapsed: range 300 with offset -300 gives 300 <= 300, collapsed; offset -120
                // gives 300 <= 120, false, so the fling goes on.
                recyclerView.stopScroll();
            }
        }
    }
}
