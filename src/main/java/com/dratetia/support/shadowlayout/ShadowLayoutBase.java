package com.dratetia.support.shadowlayout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 阴影布局基础: a white rounded card with a soft grey shadow drawn behind the children.
 */
public interface ShadowLayoutBase {

    float SHADOW_RADIUS_DP = 4f;
    float CORNER_RADIUS_DP = 8f;

    /**
     * Readies the view for drawing its shadow: the padding makes room for it, and shadow layers
     * need software drawing.
     */
    static Paint initShadow(View view) {
        view.setWillNotDraw(false);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float density = view.getResources().getDisplayMetrics().density;
        int pad = (int) (SHADOW_RADIUS_DP * density);
        view.setPadding(view.getPaddingLeft() + pad, view.getPaddingTop() + pad,
                view.getPaddingRight() + pad, view.getPaddingBottom() + pad);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(SHADOW_RADIUS_DP * density, 0, density, 0x33000000);
        return paint;
    }

    static void drawShadow(View view, Canvas canvas, Paint paint) {
        float density = view.getResources().getDisplayMetrics().density;
        float inset = SHADOW_RADIUS_DP * density;
        RectF rect = new RectF(inset, inset, view.getWidth() - inset, view.getHeight() - inset);
        float corner = CORNER_RADIUS_DP * density;
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
