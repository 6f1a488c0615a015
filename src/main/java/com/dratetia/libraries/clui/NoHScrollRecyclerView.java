/*
 * RecyclerView that decides, gesture by gesture, whether its parent may intercept touches. On
 * ACTION_DOWN it always blocks the parent. On each ACTION_MOVE it lets the parent take over only
 * when the finger has gone farther vertically than touchSlop and less than twice touchSlop
 * horizontally. Mostly vertical drags therefore reach the parent, and other moves stay with this
 * list.
 */
package com.dratetia.libraries.clui;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NoHScrollRecyclerView extends RecyclerView {

    /**
     * Set only by the two-argument constructor, from the system scaled touch slop.
     */
    private int touchSlop;
    /**
     * Recorded only on ACTION_DOWN, so each move is measured from where the touch started, not
     * from the previous move.
     */
    private int lastX;
    private int lastY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                int x = (int) ev.getX();
                // 纵向位移明显且横向位移较小时允许父控件拦截，否则禁止父控件拦截
                if (Math.abs(y - lastY) > touchSlop && Math.abs(x - lastX) < touchSlop * 2) {
                    // With touchSlop 8, a move of dy 20 and dx 10 hands the gesture over (20 > 8
                    // and 10 < 16); dx 16 keeps it here.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Whether this view intercepts still follows RecyclerView's default; the switch above only
        // changes what the parent is allowed to do.
        return super.onInterceptTouchEvent(ev);
    }

    protected NoHScrollRecyclerView() {
        super(null);
    }

    public NoHScrollRecyclerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
