/*
 * Holds a screen point and a state code. The view constructor centers horizontally and places the
 * point below the vertical center by 200dp when flag is 1 or by 50dp for any other flag, then sets
 * state to 2; for example, widthPixels 1080 gives centerX 540.
 */
package com.tormeren.duobao.event;

import android.view.View;

import com.dratetia.support.clutils.utils.DisplayUtils;

public class ViewPosition {
    public int centerX;
    public int centerY;
    public int state;


    public ViewPosition(int state) {
        this.state = state;
    }


    public ViewPosition(View anchorView, int flag) {
        // A null view returns early, leaving centerX, centerY and state at 0 rather than 2.
        if (anchorView == null) {
            return;
        }
        if (flag == 1) {
            centerX = anchorView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
            centerY = anchorView.getContext().getResources().getDisplayMetrics().heightPixels / 2 + DisplayUtils.dp2px(200.0F);

        } else {
            centerX = anchorView.getContext().getResources().getDisplayMetrics().widthPixels / 2;
            centerY = anchorView.getContext().getResources().getDisplayMetrics().heightPixels / 2 + DisplayUtils.dp2px(50.0F);
        }
        state = 2;
    }
}
