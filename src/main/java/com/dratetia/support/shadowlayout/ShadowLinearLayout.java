package com.dratetia.support.shadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws a plain shadow behind its children.
 */
public class ShadowLinearLayout extends LinearLayout implements ShadowLayoutSpec {

    private final Paint shadowPaint;

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint = ShadowLayoutBase.initShadow(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ShadowLayoutBase.drawShadow(this, canvas, shadowPaint);
        super.onDraw(canvas);
    }
}
