/*
 * Horizontally scrolling tab strip with badges and an optional underline. selectTab is the one
 * path that changes selection, reached from setCurrentPosition and from the ViewPager listener. It
 * notifies the listener, moves the checked state between tab title views, scrolls so the new tab
 * and its neighbour in the direction of travel are visible, slides the underline and hides the new
 * tab's badge. computeOffset supplies the scroll distances and caches the scroll view's width;
 * animateLine caches the underline's base width.
 */
package com.dratetia.libraries.clui.tab;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.dratetia.libraries.clui.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 添加了显示badge功能的支持的选项卡视图
 */
public class ClTabsView extends RelativeLayout {

    private List<String> titles;

    private LinearLayout tabContainer;
    /**
     * 承载选项卡的横向滚动容器
     */
    private ColumnHorizontalScrollView scrollView;

    private View lineView;
    /**
     * -1 means nothing is selected yet, so the first selection unchecks no previous tab.
     */
    private int currentPosition = -1;
    /**
     * Unscaled underline width, read on the first animation and used as the base for every scale
     * factor.
     */
    private int tabWidth;

    private OnItemSelectListener itemSelectListener;
    /**
     * ScrollView的显示区域宽度
     */
    private int cachedScrollWidth;
    /**
     * When false the underline is hidden and animateLine returns at once.
     */
    private boolean showLine;

    protected ClTabsView() {
        super(null);
    }

    private void selectTab(int position) {
        if (position > titles.size() - 1) {
            return;
        }

        // The listener fires even when the tab is already selected, so a repeated selection is
        // reported before the early return below.
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(position, titles.get(position));
        }
        if (currentPosition == position) {
            return;
        }
        // Direction picks which neighbour scrollToTab also reveals; coming from -1 every position
        // counts as forward.
        boolean forward = currentPosition < position;

        if (currentPosition != -1) {
            ClTabsTextView c = tabContainer.getChildAt(currentPosition).findViewById(R.id.clui_tab_title);
            if (c != null) {
                c.setChecked(false);
            }
        }
        // An index past the inflated tab views falls back to the first tab.
        if (position > tabContainer.getChildCount() - 1) {
            position = 0;
        }
        currentPosition = position;

        ClTabsTextView c = tabContainer.getChildAt(currentPosition).findViewById(R.id.clui_tab_title);
        if (c != null) {
            c.setChecked(true);
            scrollToTab(currentPosition, forward);
            animateLine(tabContainer.getChildAt(position).getWidth(),
                    tabContainer.getChildAt(position).getLeft());
            // No null check here, so every tab view that has a clui_tab_title child must also have
            // a clui_tab_badge child.
            View badgeView = tabContainer.getChildAt(position).findViewById(R.id.clui_tab_badge);
            badgeView.setVisibility(GONE);
        }
    }

    /**
     * Scrolls by the target's own offset plus, going forward, up to one full width of a right
     * neighbour cut off on the right, or, going back, up to one full width of a left neighbour cut
     * off on the left. Example: target visible (0), next tab 100 px wide overflowing by 30 px
     * scrolls 30; overflowing by 150 px scrolls only 100.
     */
    private void scrollToTab(int position, boolean forward) {
        int scroll = computeOffset(position);

        if (forward) {
            int right = position + 1;
            int rightOffset = computeOffset(right);
            View rightChild = tabContainer.getChildAt(right);
            if (rightOffset > 0 && rightChild != null) {
                if (rightOffset >= rightChild.getWidth()) {
                    scroll += rightChild.getWidth();
                } else {
                    scroll += rightOffset;
                }
            }
        } else {
            int left = position - 1;
            int leftOffset = computeOffset(left);
            View leftChild = tabContainer.getChildAt(left);
            if (leftChild != null && leftOffset < 0) {
                // Example: a 100 px left neighbour 40 px past the edge gives -40 and scrolls back
                // 40; 150 px past the edge caps the move at -100.
                if (leftOffset <= -leftChild.getWidth()) {
                    scroll -= leftChild.getWidth();
                } else {
                    scroll += leftOffset;
                }
            }
        }
        scrollView.smoothScrollBy(scroll, 0);
    }

    private void animateLine(int endWidth, int endLeft) {
        // Skipped when the underline is hidden or the target tab has not been laid out yet.
        if (!showLine || endWidth == 0) {
            return;
        }

        if (tabWidth == 0) {
            tabWidth = lineView.getWidth();
        }
        float scale = (float) endWidth / tabWidth;
        int scaleW = (int) (lineView.getWidth() * (scale - 1)) / 2;

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(
                ObjectAnimator.ofFloat(lineView, "scaleX", lineView.getScaleX(), scale),
                ObjectAnimator
                        .ofFloat(lineView, "translationX", lineView.getTranslationX(),
                                endLeft + scaleW));
        set.start();
    }

    /**
     * Returns how far the scroll view must move to show the tab at position in full. That is the
     * positive overflow past the right edge, the tab's negative x when it starts left of the
     * visible area, or 0 when it already fits. An index with no child, such as -1, also gives 0.
     */
    private int computeOffset(int position) {
        View targetChild = tabContainer.getChildAt(position);
        // 计算偏移量
        int scroll = 0;
        if (targetChild != null) {
            int[] location = new int[2];
            targetChild.getLocationInWindow(location);
            int scrollLeft = getLeft() + scrollView.getLeft() + tabContainer.getLeft();
            if (cachedScrollWidth == 0
                    && scrollView.getWidth() > 0) {
                cachedScrollWidth = scrollView.getWidth();
            }
            location[0] -= scrollLeft;
            if (location[0] > 0) {
                // Example: a tab at x 300 that is 100 px wide, in a 360 px visible width, gives
                // 300 + 100 - 360 = 40; 0 or less means the right edge already fits.
                scroll = location[0] + targetChild.getWidth() - cachedScrollWidth;
                if (scroll <= 0) {
                    scroll = 0;
                }
            } else {
                scroll = location[0];
            }
        }
        return scroll;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.itemSelectListener = onItemSelectListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setCurrentPosition(int currentPosition) {
        selectTab(currentPosition);
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
        if (showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
    }


    /**
     * 获得当前tab
     *
     * @return 当前tab
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * 与ViewPager建立联系
     *
     * @param viewPager ViewPager
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScrollListener(ColumnHorizontalScrollView.ScrollViewListener onScrollListener) {
        scrollView.setScrollViewListener(onScrollListener);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index, String title);
    }

    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Weak reference, so a ViewPager that outlives the tab view does not keep it alive.
         */
        private final WeakReference<ClTabsView> viewRef;
        private int previousState;
        private int state;

        public TabLayoutOnPageChangeListener(ClTabsView tabLayout) {
            viewRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ClTabsView tabsView = viewRef.get();
            // Skipping when the tabs already show this page avoids a second listener callback for
            // the same selection.
            if (tabsView != null && tabsView.getCurrentPosition() != position) {
                tabsView.selectTab(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Keeps the last two scroll states reported by the ViewPager.
            previousState = this.state;
            this.state = state;
        }
    }

}
