/*
 * A pull-to-refresh frame layout that adds nothing to PtrFrameLayout beyond the constructor used
 * for XML inflation.
 */
package com.tormeren.duobao.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class BaseRefreshLayout extends PtrFrameLayout {
    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
