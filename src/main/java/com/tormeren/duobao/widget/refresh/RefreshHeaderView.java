/*
 * Drives the header arrow from pull-to-refresh callbacks. While pulling, its rotation is the
 * pulled distance as a share of the refresh offset times 360 degrees, so reaching the offset makes
 * one full turn. Refresh begin spins it endlessly from wherever the pull left it. Refresh complete
 * fades it out over 600 ms before stopping the spin and restoring full opacity and zero rotation.
 * Reset and prepare do nothing.
 */
package com.tormeren.duobao.widget.refresh;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.tormeren.duobao.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The header icon turns with pull distance, spins during onUIRefreshBegin, and fades out on onUIRefreshComplete.
 */
public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

    private View rootView;
    private ObjectAnimator rotateAnimator;

    private ImageView arrowView;

    public RefreshHeaderView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout inside this FrameLayout.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_list_pull_refresh_headview, this);
        arrowView = rootView.findViewById(R.id.xlistview_header_arrow);
        // The target of 1f is replaced before every start in onUIRefreshBegin. One turn takes 1000 ms and
        // repeats until cancelled after the fade.
        rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 1f).setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void setRefreshImg(int resId) {
        arrowView.setImageResource(resId);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();

        // E.g. an offset of 200 and a position of 100 give 0.5, which sets 180 degrees; pulling
        // past the offset keeps turning beyond a full circle.
        float precent = 1f * currentPos / mOffsetToRefresh;

        ViewCompat.setRotation(arrowView, precent * 360 * 1f);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        //处于刷新中状态
        float rotation = ViewCompat.getRotation(arrowView);
        // Starting from the current angle avoids a visible jump when the spin takes over from the
        // pull rotation.
        rotateAnimator.setFloatValues(rotation, rotation + 359);
        rotateAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrowView, "alpha", 1f, 0f).setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The spin is cancelled only once the fade ends, so the icon keeps turning while
                // it fades.
                rotateAnimator.cancel();
                //图标的恢复
                ViewCompat.setAlpha(arrowView, 1f);
                // Restoring here leaves the icon visible and upright for the next pull.
                ViewCompat.setRotation(arrowView, 0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }
}
