/*
 * Draws a full-view mask in one color with a see-through hole edged by a stroke; the hole is a
 * rectangle, rounded rectangle or oval. The constructor reads the hole bounds, colors, stroke and
 * blur from ClMask attributes by index. updateStyle can change these later and redraw. onDraw
 * paints into an offscreen bitmap: it fills the mask color, draws the stroke, erases the hole with
 * a CLEAR paint, then copies the bitmap onto the view.
 */
package com.tormeren.duobao.ui.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dratetia.libraries.clui.R;

/**
 * 蒙层
 *
 */
public class GuideMaskView extends View {

    // 遮罩画笔
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the border; its width is twice strokeWith because erasing the hole later removes the
     * inner half.
     */
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 形状
    private int shape;
    // 透明区域绘制区
    private RectF maskRect;
    // 边框宽度
    private float strokeWith;
    // 矩形框的圆角大小
    private float cornerRadiusX;
    private float cornerRadiusY;
    // 背景颜色
    private int maskColor;
    // 遮罩
    private Bitmap maskBitmap;
    private Canvas canvas;

    public GuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClMask, defStyleAttr, 0);
        maskColor = typedArray.getColor(3, Color.TRANSPARENT);
        int strokeColor = typedArray.getColor(6, Color.TRANSPARENT);
        // The default of 2 is used as pixels, since getDimension returns the default value
        // unconverted when the attribute is absent.
        strokeWith = typedArray.getDimension(7, 2);
        int blur = typedArray.getInteger(5, 0);
        shape = typedArray.getInteger(12, 0);
        //透明绘制区域
        float left = typedArray.getDimension(4, 0);
        float top = typedArray.getDimension(11, 0);
        float width = typedArray.getDimension(10, 0);
        float height = typedArray.getDimension(2, 0);
        float right = typedArray.getDimension(9, 0);
        float bottom = typedArray.getDimension(8, 0);
        cornerRadiusX = typedArray.getDimension(0, 0);
        cornerRadiusY = typedArray.getDimension(1, 0);
        typedArray.recycle();
        // Right and bottom are the width and height attributes minus the right and bottom insets;
        // a result of zero or less is filled in from the view size in onDraw.
        maskRect = new RectF(left, top, width - right, height - bottom);
        // A stroke of width 2w centered on the hole edge reaches w outside and w inside; erasing
        // the hole leaves w visible, e.g. 2 px for the default.
        strokePaint.setStrokeWidth(strokeWith * 2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        if (blur > 0) {
            // Blur softens only the border stroke; the erased hole keeps a crisp edge.
            strokePaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        fillPaint.setColor(strokeColor);
        fillPaint.setStrokeWidth(strokeWith);
        // 设置图形重叠时的处理方式，设置PorterDuff.Mode.CLEAR为不绘制
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    /**
     * 更新
     */
    public void updateStyle(MaskOptions options) {
        // Negative values mean "keep current". options.color sets the shape here. Fields left at
        // their default 0 still pass the >= 0 checks, so corner radii and stroke color reset to 0
        // unless set. Mask color is always applied, since opaque colors are negative ints.
        if (options.color >= 0) {
            this.shape = options.color;
        }

        if (options.rect != null && !options.rect.isEmpty()) {
            this.maskRect = options.rect;
        }

        if (options.cornerRadiusX >= 0) {
            this.cornerRadiusX = options.cornerRadiusX;
        }

        if (options.cornerRadiusY >= 0) {
            this.cornerRadiusY = options.cornerRadiusY;
        }

        this.maskColor = options.maskColor;

        if (options.strokeWidth > 0) {
            // Only the paint changes; the strokeWith field that onDraw uses to fill in hole edges
            // keeps its earlier value.
            strokePaint.setStrokeWidth(options.strokeWidth * 2);
        }

        if (options.strokeColor >= 0) {
            strokePaint.setColor(options.strokeColor);
        }

        if (options.blurRadius > 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter(options.blurRadius, BlurMaskFilter.Blur.NORMAL));
        }
        // Schedules onDraw, which rebuilds the whole mask from these values.
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The bitmap is created at the measured size and recreated when that size changes.
        // createBitmap rejects a 0 width or height, so nothing is drawn until the view has a size.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (maskBitmap == null || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(maskBitmap);
        }

        // 设置遮罩色
        this.canvas.drawColor(maskColor, PorterDuff.Mode.SRC);

        // 右、下边界未设定时按视图尺寸补齐
        if (maskRect.right <= 0) {
            // A non-positive edge counts as an inset from the view's far side. For example, right
            // -20 on a 1080 px view with stroke 2 becomes 1058. The result is stored in maskRect,
            // so later draws keep it.
            maskRect.right = maskRect.right + (width - strokeWith);
            if (maskRect.right <= 0) {
                // If the inset exceeds the view size, the edge falls back to the full size less
                // the stroke.
                maskRect.right = width - strokeWith;
            }
        }

        if (maskRect.bottom <= 0) {
            maskRect.bottom = maskRect.bottom + (height - strokeWith);
            if (maskRect.bottom <= 0) {
                maskRect.bottom = height - strokeWith;
            }
        }

        // 根据形状绘制：1 为矩形，其余为椭圆
        if (shape != 1) {
            // Order matters: erasing before stroking would paint the border across the hole.
            this.canvas.drawOval(maskRect, strokePaint);
            this.canvas.drawOval(maskRect, fillPaint);
        } else {
            if (cornerRadiusX == 0 && cornerRadiusY == 0) {
                this.canvas.drawRect(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, strokePaint);
                this.canvas.drawRect(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom, fillPaint);
            } else {
                this.canvas.drawRoundRect(maskRect, cornerRadiusX, cornerRadiusY, strokePaint);
                this.canvas.drawRoundRect(maskRect, cornerRadiusX, cornerRadiusY, fillPaint);
            }
        }
        // Here canvas is the view's own Canvas, not this.canvas; the bitmap is drawn at the
        // top-left with no paint.
        canvas.drawBitmap(maskBitmap, 0f, 0f, null);
    }


    /**
     * Chainable settings for updateStyle. color starts at -1 so the current shape is kept, and the
     * other fields start at 0. Fields without setters can only be set from this package.
     */
    public static class MaskOptions {
        int color = -1;
        RectF rect;
        float cornerRadiusX = 0;
        float cornerRadiusY = 0;
        float blurRadius = 0;
        int maskColor = 0;
        int strokeColor = 0;
        float strokeWidth = 0;

        public MaskOptions setRect(Rect r) {
            // The Rect is copied into a new RectF, so later changes to r don't affect these
            // options.
            this.rect = new RectF(r);
            return this;
        }

        public MaskOptions setColor(int color) {
            this.color = color;
            return this;
        }

        public MaskOptions setCornerRadiusX(float radius) {
            this.cornerRadiusX = radius;
            return this;
        }

        public MaskOptions setCornerRadiusY(float radius) {
            this.cornerRadiusY = radius;
            return this;
        }

        public MaskOptions setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }
    }
}
