/*
 * Extends the pull-to-refresh layout with a RefreshHeaderView header and keeps its own list of UI
 * handlers. The overridden addPtrUIHandler only appends to that list, and one relay registered
 * with the parent in initHeader forwards every UI event to the list. The PtrHandler is also kept
 * so that dispatchTouchEvent can ask whether a refresh could start. During a move that is mostly
 * horizontal over a horizontally scrolling child, it skips the pull handling so that the child
 * gets the gesture.
 */
package com.tormeren.duobao.widget.refresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tormeren.duobao.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class DratetiaPtrRefresh extends BaseRefreshLayout {
    private RefreshHeaderView headerView;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Kept so dispatchTouchEvent can call checkCanDoRefresh before deciding who gets a horizontal
     * move.
     */
    private PtrHandler ptrHandler;
    /**
     * Receivers of the relayed UI events, called in the order added; a handler added twice is
     * called twice.
     */
    private List<PtrUIHandler> ptrHandlers = new ArrayList<>();

    public DratetiaPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
        // Also passed to the parent so the normal pull-to-refresh logic keeps working.
        super.setPtrHandler(ptrHandler);
    }

    public void setHeaderImg(int resId) {
        headerView.setRefreshImg(resId);
    }

    private void initHeader(Context context) {
        headerView = new RefreshHeaderView(context);
        setHeaderView(headerView);

        // Goes through the override below, so the header becomes the first entry in ptrHandlers
        // rather than a handler registered directly with the parent.
        addPtrUIHandler(headerView);
        // a single UI handler registered with the parent forwards every callback to all added handlers
        super.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                if (ptrHandlers.isEmpty()) {
                    return;
                }
                for (PtrUIHandler handler : ptrHandlers) {
                    handler.onUIReset(frame);
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                if (ptrHandlers.isEmpty()) {
                    return;
                }
                for (PtrUIHandler handler : ptrHandlers) {
                    handler.onUIRefreshPrepare(frame);
                }
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                if (ptrHandlers.isEmpty()) {
                    return;
                }
                for (PtrUIHandler handler : ptrHandlers) {
                    handler.onUIRefreshBegin(frame);
                }
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                if (ptrHandlers.isEmpty()) {
                    return;
                }
                for (PtrUIHandler handler : ptrHandlers) {
                    handler.onUIRefreshComplete(frame);
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (ptrHandlers.isEmpty()) {
                    return;
                }
                for (PtrUIHandler handler : ptrHandlers) {
                    handler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
                }
            }
        });
    }

    @Override
    public void addPtrUIHandler(PtrUIHandler ptrHandler) {
        // Does not call the parent; handlers added here are reached only through the relay
        // registered in initHeader.
        ptrHandlers.add(ptrHandler);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking removes the pointer-index bits, leaving the bare action code.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The hand-off needs a handler that would allow a refresh now and a move more
                // horizontal than vertical since the last event, e.g. dx 30 against dy 10.
                if (ptrHandler != null &&
                        ptrHandler.checkCanDoRefresh(this, mContent, getHeaderView()) &&
                        Math.abs(ev.getX() - lastTouchX) > Math.abs(ev.getY() - lastTouchY)
                ) {
                    if (isOverHorizontalScroll(this, ev.getX(), ev.getY())) {
                        // Dispatch then skips the parent's pull handling. The last touch position
                        // is not updated on this path, so the next comparison spans both moves.
                        return dispatchTouchEventSupper(ev);
                    }
                }
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Setting this exact object as a child's tag under R.id.handle_horizontal_scroll marks that
     * child as horizontally scrolling; the check compares identity, so any other object does not
     * count.
     */
    public static final Object HORIZONTAL_SCROLL_TAG = new Object();

    /**
     * This recursive hit test checks the point against each child's hit rect in this group's
     * coordinates, translating the point into each child's coordinates before descending.
     */
    private boolean isOverHorizontalScroll(ViewGroup viewGroup, float x, float y) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);

            Rect bounds = new Rect();
            child.getHitRect(bounds);
            // Coordinates are truncated to whole pixels for the hit test.
            if (bounds.contains((int) x, (int) y)) {
                Object tag = child.getTag(R.id.handle_horizontal_scroll);
                if (tag == HORIZONTAL_SCROLL_TAG) {
                    return true;
                }

                if (child instanceof HorizontalScrollView) {
                    return true;
                } else if (child instanceof RecyclerView) {
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) child).getLayoutManager();
                    if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                        return true;
                    }

                    // E.g. a child at left 100 with scrollX 0 maps x 150 to 50 in its own
                    // coordinates; adding the scroll offset accounts for content scrolled inside
                    // the child.
                    if (isOverHorizontalScroll((ViewGroup) child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                        return true;
                    }
                } else if (child instanceof ViewPager) {
                    // A ViewPager counts without any check of its pages.
                    return true;
                } else if (child instanceof ViewGroup) {
                    if (isOverHorizontalScroll((ViewGroup) child, x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
