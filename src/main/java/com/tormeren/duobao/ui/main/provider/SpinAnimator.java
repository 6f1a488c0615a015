/*
 * Spins an ImageView endlessly around its own center at constant speed, one full turn every 1.5
 * seconds.
 */
package com.tormeren.duobao.ui.main.provider;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public final class SpinAnimator {

    /**
     * 开启旋转动画
     *
     * @param refreshProgress :旋转的View对象
     */
    public static final void startSpin(ImageView refreshProgress) {
        applyRotation(refreshProgress);
    }

    private static final void applyRotation(ImageView refreshProgress) {
        // Drops any earlier animation, so repeated calls replace it rather than leaving an old one
        // attached.
        refreshProgress.clearAnimation();
        // Pivot values of 0.5 relative to self put the rotation center at the middle of the view.
        RotateAnimation animation = new RotateAnimation(
                0.0F,
                360.0F,
                Animation.RELATIVE_TO_SELF,
                0.5F,
                Animation.RELATIVE_TO_SELF,
                0.5F
        );
        animation.setInterpolator((Interpolator) (new LinearInterpolator()));
        animation.setDuration(1500L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        // setAnimation attaches without forcing a redraw; with the default start time, the spin
        // begins when the view is next drawn.
        refreshProgress.setAnimation(animation);
    }

}
