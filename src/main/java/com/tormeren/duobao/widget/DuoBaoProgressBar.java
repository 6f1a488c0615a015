/*
 * Draws a rounded horizontal progress bar: a gray track with a gradient fill on top whose length
 * follows a ratio. setProgress parses the ratio from a string and blends the gradient's end color
 * between its light and deep ends by that ratio, so a fuller bar ends in a deeper color.
 */
package com.tormeren.duobao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

public final class DuoBaoProgressBar extends View {
    private int width;
    private int height;
    private int gradientStartColor = Color.parseColor("#FFBFBA");
    private int trackColor = Color.parseColor("#D8D8D8");
    private int gradientEndColor = Color.parseColor("#F23E32");
    /**
     * Gradient end for the current ratio; starts equal to gradientEndColor.
     */
    private int blendedColor;
    /**
     * Fraction filled; starts at 1, a full bar.
     */
    private float progressRatio;


    public DuoBaoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        blendedColor = gradientEndColor;
        progressRatio = 1f;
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
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // A stroke as thick as the view with round caps makes each line drawn at y = height/2 fill
        // the height with half-circle ends.
        paint.setStrokeWidth(height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(null);
        paint.setColor(trackColor);
        // 留出左右一半高度的距离，防止往右滑动的时候2边圆角挡不住
        float progressPointX = (width - height / 2f) * progressRatio;
        // 进度过小时，至少画出一个高度的长度
        progressPointX = progressPointX < height / 2 ? height : progressPointX;
        if (canvas != null) {
            // The track runs from height/2 to width − height/2 so the round caps stay inside the
            // view.
            canvas.drawLine(height / 2f, height / 2f, width - height / 2f, height / 2f, paint);
        }
        paint.setShader(new LinearGradient(0, height / 2f, width, height / 2f, gradientStartColor, blendedColor, Shader.TileMode.CLAMP));
        if (canvas != null) {
            // The fill ends at (width − height/2) × ratio, raised to height when below the integer
            // half height: width 200, height 10, ratio 0.5 gives 97.5; ratio 0.02 gives 3.9,
            // raised to 10.
            canvas.drawLine(height / 2f, height / 2f, progressPointX, height / 2f, paint);
        }
    }

    /**
     * 根据奖励的进度设置开奖进度条
     */
    public final void setProgress(String progress) {
        try {
            if (progress != null) {
                progressRatio = Float.parseFloat(progress);
                // "0.5" gives a color halfway between start and end; null or unparsable input
                // keeps the old state, and postInvalidate allows calls off the UI thread.
                blendedColor = ColorUtils.blendARGB(gradientStartColor, gradientEndColor, progressRatio);
                postInvalidate();
            }
        } catch (Exception ignored) {
        }
    }
}
