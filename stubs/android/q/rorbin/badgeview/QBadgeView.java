/* Stand-in for the badge library q.rorbin.badgeview, which no registry serves: called members only, under the library's own names (the app's obfuscated names for them, O000000o = Badge, O0000O0o = QBadgeView, map onto these); the badge really draws its text on its target. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

/**
 * A badge: a rounded pill of the background colour with its text in white. Bound to a target, it
 * draws on the target's overlay, so the target's layout stays as it is.
 */
public class QBadgeView extends View implements Badge {
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable overlay = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            drawBadge(canvas, getBounds().width(), getBounds().height());
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };
    private final View.OnLayoutChangeListener resize = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            overlay.setBounds(0, 0, right - left, bottom - top);
        }
    };
    private View target;
    private String text;
    private float padding;
    private int gravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        background.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setBadgeTextSize(11, true);
        setBadgePadding(5, true);
    }

    private float px(float value, boolean scaled, int unit) {
        return scaled ? TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics()) : value;
    }

    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) {
            this.target.getOverlay().remove(overlay);
            this.target.removeOnLayoutChangeListener(resize);
        }
        this.target = target;
        overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
        target.getOverlay().add(overlay);
        target.addOnLayoutChangeListener(resize);
        return refresh();
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        return refresh();
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(px(size, isSpValue, TypedValue.COMPLEX_UNIT_SP));
        return refresh();
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = px(padding, isDpValue, TypedValue.COMPLEX_UNIT_DIP);
        return refresh();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            background.setShadowLayer(px(2, true, TypedValue.COMPLEX_UNIT_DIP), 0, px(1, true, TypedValue.COMPLEX_UNIT_DIP), 0x55000000);
        } else {
            background.clearShadowLayer();
        }
        return refresh();
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        return refresh();
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        return refresh();
    }

    @Override
    public void hide(boolean animate) {
        setBadgeText(null);
    }

    private Badge refresh() {
        invalidate();
        if (target != null) {
            target.invalidate();
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBadge(canvas, getWidth(), getHeight());
    }

    private void drawBadge(Canvas canvas, int width, int height) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float badgeHeight = text.isEmpty() ? padding * 2 : metrics.descent - metrics.ascent + padding;
        float badgeWidth = text.isEmpty() ? badgeHeight : Math.max(badgeHeight, textPaint.measureText(text) + padding * 2);
        Rect bounds = new Rect();
        Gravity.apply(gravity, (int) badgeWidth, (int) badgeHeight, new Rect(0, 0, width, height), bounds, getLayoutDirection());
        canvas.drawRoundRect(new RectF(bounds), badgeHeight / 2, badgeHeight / 2, background);
        if (!text.isEmpty()) {
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }
}
