/*
 * Draws a circular progress ring: a gray full circle with a colored arc on top that starts at the
 * left, 180°, and grows clockwise with progress. setProgress turns a 0–100 value into the arc's
 * sweep and setProgressColor changes its color, each redrawing the view. onMeasure stores the size
 * that onDraw uses for the ring bounds, inset by half the stroke so the stroke is not clipped.
 */
package com.tormeren.duobao.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dratetia.support.clutils.utils.DisplayUtils;

public class AdProgressCircleView extends View {
    //控件宽高值
    private int viewWidth;
    private int viewHeight;

    //进度条画笔
    private Paint arcPaint;
    private ValueAnimator progressAnimator;
    /**
     * Arc length in degrees, 0–360 for progress 0–100.
     */
    private int sweepAngle = 0;
    /**
     * 2dp stroke, also used to inset the ring bounds.
     */
    private float strokeWidth = DisplayUtils.dipToPx(2.0F);
    private int progressColor = Color.parseColor("#FECB5D"); // 默认为浅黄色

    //进度条画笔矩形
    private RectF arcRect = new RectF();

    public long duration = 10 * 1000;

    public AdProgressCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public AdProgressCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置进度条范围
        arcRect.set(strokeWidth / 2, strokeWidth / 2, viewWidth - strokeWidth / 2, viewHeight - strokeWidth / 2);

        // 绘制默认背景线
        arcPaint.setColor(Color.parseColor("#C6C6C6"));
        // Full 360° background ring, drawn first so the progress arc lies over it.
        canvas.drawArc(arcRect, 180f, 360, false, arcPaint);

        // 绘制进度
        arcPaint.setColor(progressColor);
        canvas.drawArc(arcRect, 180, sweepAngle, false, arcPaint);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Integer math: progress 25 gives 90°, 33 gives 11880 / 100 = 118°.
        sweepAngle = 360 * progress / 100;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width takes the offered size for EXACTLY and AT_MOST; UNSPECIFIED gives 0, so nothing
        // shows.
        if (modeWidth == MeasureSpec.EXACTLY || modeWidth == MeasureSpec.AT_MOST) {
            viewWidth = sizeWidth;
        } else {//给个默认尺寸宽度
            viewWidth = 0;
        }

        // Height is the offered size only under EXACTLY; otherwise it falls back to 15dp.
        if (modeHeight == MeasureSpec.AT_MOST || modeHeight == MeasureSpec.UNSPECIFIED) {//给个默认高度
            viewHeight = DisplayUtils.dipToPx(15.0F);
        } else {
            viewHeight = sizeHeight;
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Replaced before each arc in onDraw.
        arcPaint.setColor(Color.parseColor("#cc000000"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator if one was set, so it stops when the view leaves the window.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }
}
