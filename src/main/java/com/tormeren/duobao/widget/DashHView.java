/*
 * Draws a gray dashed horizontal line through the middle of the view, 8 px dashes with 8 px gaps.
 */
package com.tormeren.duobao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

/**
 * describe：画虚线的水平View
 */
public final class DashHView extends View {
    /**
     * Set only when the measure mode is EXACTLY; otherwise it keeps its earlier value, 0 before
     * the first exact pass.
     */
    private int width;
    private int height;


    public DashHView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        // So wrap_content yields 0 on that axis unless an earlier pass was exact.
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paint, path and effect are rebuilt on each draw.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#999999"));
        Path path = new Path();
        // The line sits at half the height, y = 5 for a 10 px tall view, from x 0 to width.
        path.moveTo(0, height / 2f);
        path.lineTo(width, height / 2f);
        // Intervals alternate drawn and skipped, 8 px each; phase 1 shifts the pattern start by 1
        // px.
        PathEffect dashPathEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
        paint.setPathEffect(dashPathEffect);
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }
}
