/*
 * Draws a badge, a rounded shape with optional centered text or number, over an anchor View by
 * adding itself to that view's ViewOverlay. create() builds it from the CLBadge styled attributes
 * (colors, radii, padding, offsets, text appearance, gravity). attachTo adds a layout listener so
 * every anchor layout change recomputes the badge. updateBounds calls computeLayout to derive
 * center, half width and corner radii from gravity, content and layout direction. draw paints the
 * MaterialShapeDrawable and then the text. The Context and anchor are held weakly, and layout is
 * skipped while either is missing, including before attachTo.
 */
package com.dratetia.libraries.clui.badge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOverlay;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.StyleableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.dratetia.libraries.clui.R;
import com.dratetia.support.clutils.utils.DisplayUtils;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.lang.ref.WeakReference;

/**
 * 自定义的IconBadge，提供了更灵活的样式属性配置
 *
 * 添加IconBadge示例：
 * <pre>
 *     {@code
 *        //获取IconBadge依附的Icon View
 *         ImageView anchor = findViewById(R.id.iv_anchor);
 *         //创建IconBadge
 *         BadgeDrawable badgeDrawable = BadgeDrawable.create(this);
 *         //设置IconBadge
 *         badgeDrawable.setBadgeNumber(100); //设置数字
 *         badgeDrawable.setBadgeText("New"); //设置文字
 *         //绑定IconBadge与其依附的View
 *         badgeDrawable.attachTo(anchor);
 *     }
 * </pre>
 *
 * 移除IconBadge示例：
 * <pre>
 *     {@code
 *         badgeDrawable.detachFrom(anchor);
 *     }
 * </pre>
 */
@SuppressLint("RestrictedApi")
public class BadgeDrawable extends Drawable implements TextDrawableHelper.TextDrawableDelegate {

    /**
     * Centered text alignment lets drawBadgeText pass centerX straight to drawText and have the
     * text's middle land there.
     */
    private BadgeDrawable(@NonNull Context context) {
        contextRef = new WeakReference<>(context);
        badgeBounds = new Rect();
        shapeDrawable = new MaterialShapeDrawable();
        textHelper = new TextDrawableHelper(this);
        textHelper.getTextPaint().setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Default style and theme attribute used by create(), which passes no AttributeSet.
     */
    @StyleRes
    private static final int defStyleRes = R.style.CLBadgeStyle;
    @AttrRes
    private static final int defStyleAttr = R.attr.clBadgeStyle;

    /**
     * Weak, so the badge never keeps the Context alive; methods that need it return early once it
     * is gone.
     */
    @NonNull
    private final WeakReference<Context> contextRef;
    @NonNull
    private final MaterialShapeDrawable shapeDrawable;
    @NonNull
    private final TextDrawableHelper textHelper;
    /**
     * The badge's own rectangle inside the anchor's drawing rect. The drawable's bounds are the
     * whole anchor, and this rect is what shapeDrawable fills.
     */
    @NonNull
    private final Rect badgeBounds;

    /**
     * Added to each side of the text's half width when the badge shows text or a number above 9.
     */
    private float widePadding;

    /**
     * Used when the badge has text or a number; horizontalOffset applies to a badge with neither.
     */
    private int textHorizontalOffset;
    /**
     * Vertical pair, chosen the same way as the horizontal one in computeLayout.
     */
    private int textVerticalOffset;

    private int horizontalOffset;
    private int verticalOffset;

    /**
     * Digit limit from which updateMaxCharacterCount derives maxCharacterCount.
     */
    private int number;

    private int backgroundColor;

    private int textColor;

    /**
     * Largest number shown as is; larger numbers use the suffix string in getDisplayText.
     */
    private int maxCharacterCount;
    /**
     * -1 means no number. setBadgeText resets it to -1 and setBadgeNumber clears badgeText, so at
     * most one of the two is shown.
     */
    private int badgeNumber = -1;
    private String badgeText = null;
    private int gravity;

    /**
     * Half the badge height, half its width and its center, in the anchor's drawing coordinates;
     * all set by computeLayout.
     */
    private float badgeRadius;
    private float badgeHalfWidth;
    private float centerX;
    private float centerY;

    @Nullable
    private WeakReference<View> anchorView;

    /**
     * radii shapes a badge with neither text nor number, cornerRadii every other badge;
     * computeLayout points currentCornerRadii at one of them. Each array is ordered top-left,
     * top-right, bottom-right, bottom-left.
     */
    private float[] radii;
    private float[] cornerRadii;
    private float[] currentCornerRadii;

    private int alpha = 255;

    /**
     * Skips the recompute while the anchor is not VISIBLE; the next layout pass while visible
     * brings the badge up to date.
     */
    private void onAnchorLayoutChange(View view, int left, int top, int right,
                                      int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view.getVisibility() == View.VISIBLE) {
            updateAnchorBounds();
        }
    }

    /**
     * One listener instance, so detachFrom and a later attachTo can remove exactly the listener
     * that was added.
     */
    private View.OnLayoutChangeListener layoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onAnchorLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    @NonNull
    public static BadgeDrawable create(@NonNull Context context) {
        return createFromAttributes(context, null, defStyleAttr, defStyleRes);
    }

    @NonNull
    private static BadgeDrawable createFromAttributes(
            @NonNull Context context,
            AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        BadgeDrawable badgeDrawable = new BadgeDrawable(context);
        badgeDrawable.initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
        return badgeDrawable;
    }

    /**
     * Reused by every drawBadgeText call instead of a new Rect per draw.
     */
    private Rect textBounds = new Rect();

    private void initFromAttributes(
            Context context,
            AttributeSet attrs,
            @AttrRes int defStyleAttr,
            @StyleRes int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CLBadge, defStyleAttr, defStyleRes);

        // With the default 4, setNumber(4) gives maxCharacterCount 999. Because number starts at
        // 0, this call always takes the update path.
        int maxCharacterCount = a.getInt(R.styleable.CLBadge_maxCharacterCount, 4);
        setNumber(maxCharacterCount);

        // When both attributes are present the text wins and the number is ignored.
        if (a.hasValue(R.styleable.CLBadge_badgeText)) {
            setBadgeText(a.getString(R.styleable.CLBadge_badgeText));
        } else if (a.hasValue(R.styleable.CLBadge_number)) {
            setBadgeNumber(a.getInt(R.styleable.CLBadge_number, 0));
        }

        setBackgroundColor(resolveColor(context, a, R.styleable.CLBadge_backgroundColor));
        if (a.hasValue(R.styleable.CLBadge_badgeTextColor)) {
            setTextColor(resolveColor(context, a, R.styleable.CLBadge_badgeTextColor));
        }

        // Default radius is 4dp on all four corners, which gives the text-less badge its size.
        int resolvedDefaultRadius = a.getDimensionPixelSize(R.styleable.CLBadge_badgeRadius, DisplayUtils.dp2px(4.0F));
        radii = new float[]{resolvedDefaultRadius, resolvedDefaultRadius, resolvedDefaultRadius, resolvedDefaultRadius};
        widePadding = a.getDimensionPixelSize(R.styleable.CLBadge_badgeWidePadding, DisplayUtils.dp2px(4.0F));
        // A single badgeCornerRadius overrides the four per-corner attributes.
        if (a.hasValue(R.styleable.CLBadge_badgeCornerRadius)) {
            float cornerRadius = a.getDimension(R.styleable.CLBadge_badgeCornerRadius, 0);
            cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        } else {
            cornerRadii = new float[]{
                    a.getDimension(R.styleable.CLBadge_badgeTopLeftCornerRadius, 0),
                    a.getDimension(R.styleable.CLBadge_badgeTopRightCornerRadius, 0),
                    a.getDimension(R.styleable.CLBadge_badgeBottomRightCornerRadius, 0),
                    a.getDimension(R.styleable.CLBadge_badgeBottomLeftCornerRadius, 0)};
        }

        // The stroke width is applied only when positive.
        float borderWidth = a.getDimension(R.styleable.CLBadge_borderWidth, 0);
        if (borderWidth > 0) {
            shapeDrawable.setStrokeWidth(borderWidth);
        }
        if (a.hasValue(R.styleable.CLBadge_borderColor)) {
            shapeDrawable.setStrokeColor(ColorStateList.valueOf(resolveColor(context, a, R.styleable.CLBadge_borderColor)));
        }

        horizontalOffset = a.getDimensionPixelSize(R.styleable.CLBadge_badgeHorizontalOffset, 0);
        textHorizontalOffset = a.getDimensionPixelSize(R.styleable.CLBadge_badgeTextHorizontalOffset, 0);

        int badgeTextAppearanceId = a.hasValue(R.styleable.CLBadge_textAppearance)
                ? a.getResourceId(R.styleable.CLBadge_textAppearance, R.style.TextAppearance_MaterialComponents_Badge)
                : R.style.TextAppearance_MaterialComponents_Badge;
        setTextAppearanceRes(badgeTextAppearanceId);

        // Defaults to TOP|END. No anchor is attached yet, so setGravity only stores the value
        // here.
        setGravity(a.getInt(R.styleable.CLBadge_clBadgeGravity, Gravity.TOP | Gravity.END));
        a.recycle();
    }

    /**
     * Prefers a referenced color resource, resolved through AppCompatResources so color selectors
     * work, and returns its default color; otherwise reads the attribute's own color value.
     */
    private static int resolveColor(Context context, @NonNull TypedArray attributes, @StyleableRes int index) {
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList.getDefaultColor();
                }
            }
        }

        return attributes.getColorStateList(index).getDefaultColor();
    }

    /**
     * Attaching to the current anchor does nothing. Moving to a new view first removes the
     * listener and overlay entry from the old one, so the badge sits on at most one overlay.
     * updateAnchorBounds then positions it without waiting for the next layout.
     */
    public void attachTo(View view) {
        View anchor = anchorView != null ? anchorView.get() : null;
        if (anchor == view) {
            return;
        }
        if (anchor != null) {
            anchor.removeOnLayoutChangeListener(layoutChangeListener);
            anchor.getOverlay().remove(this);
        }
        this.anchorView = new WeakReference<>(view);
        view.addOnLayoutChangeListener(layoutChangeListener);
        ViewOverlay overlay = view.getOverlay();
        overlay.add(this);
        updateAnchorBounds();
    }

    /**
     * Has no effect unless the view is the current anchor.
     */
    public void detachFrom(View view) {
        View anchor = anchorView != null ? anchorView.get() : null;
        if (anchor != view) {
            return;
        }

        ViewOverlay overlay = view.getOverlay();
        overlay.remove(this);
        view.removeOnLayoutChangeListener(layoutChangeListener);

        anchorView = null;
    }

    /**
     * The drawable's bounds become the whole anchor drawing rect, so draw's empty-bounds check
     * passes once the anchor has a size; the badge shape itself is placed by updateBounds.
     */
    private void updateAnchorBounds() {
        View anchor = anchorView != null ? anchorView.get() : null;
        if (anchor == null) {
            return;
        }
        Rect anchorRect = new Rect();
        anchor.getDrawingRect(anchorRect);
        setBounds(anchorRect);
        updateAndInvalidate();
    }

    private void setTextAppearanceRes(@StyleRes int id) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        applyTextAppearance(new TextAppearance(context, id));
    }

    /**
     * Compares by identity. setTextAppearanceRes always passes a new TextAppearance, so calls from
     * there always apply it.
     */
    private void applyTextAppearance(@Nullable TextAppearance appearance) {
        if (textHelper.getTextAppearance() == appearance) {
            return;
        }

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        textHelper.setTextAppearance(appearance, context);
        updateBounds();
    }

    /**
     * Changing the limit can change the displayed text, so the text width is marked dirty and the
     * layout is recomputed.
     */
    public void setNumber(int number) {
        if (this.number != number) {
            this.number = number;
            updateMaxCharacterCount();
            textHelper.setTextWidthDirty(true);
            updateBounds();
            invalidateSelf();
        }
    }

    public int getNumber() {
        return number;
    }

    /**
     * Negative input is clamped, so -5 shows "0". badgeText is cleared even when the number is
     * unchanged.
     */
    public void setBadgeNumber(int number) {
        badgeText = null;
        int normalizedNumber = Math.max(0, number);
        if (badgeNumber != normalizedNumber) {
            badgeNumber = normalizedNumber;
            textHelper.setTextWidthDirty(true);
            updateBounds();
            invalidateSelf();
        }
    }

    /**
     * Returns 0 when no number is set, which sends a badge with neither text nor number into
     * computeLayout's branch for 9 and below.
     */
    public int getBadgeNumber() {
        if (!hasBadgeNumber()) {
            return 0;
        }

        return badgeNumber;
    }

    public boolean hasBadgeNumber() {
        return badgeNumber != -1;
    }

    /**
     * An empty string leaves hasBadgeText false with badgeNumber -1, so the badge draws as a plain
     * shape with no text.
     */
    public void setBadgeText(@NonNull String text) {
        this.badgeNumber = -1;
        if (!TextUtils.equals(badgeText, text)) {
            this.badgeText = text;
            textHelper.setTextWidthDirty(true);
            updateBounds();
            invalidateSelf();
        }
    }

    public boolean hasBadgeText() {
        return !TextUtils.isEmpty(badgeText);
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        ColorStateList backgroundColorStateList = ColorStateList.valueOf(backgroundColor);
        if (shapeDrawable.getFillColor() != backgroundColorStateList) {
            shapeDrawable.setFillColor(backgroundColorStateList);
            invalidateSelf();
        }
    }

    public void setTextColor(@ColorInt int color) {
        this.textColor = color;
        if (textHelper.getTextPaint().getColor() != color) {
            textHelper.getTextPaint().setColor(color);
            invalidateSelf();
        }
    }

    /**
     * Layout is recomputed only while an anchor is attached; otherwise attachTo picks up the new
     * gravity later.
     */
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            if (anchorView != null && anchorView.get() != null) {
                updateAndInvalidate();
            }
        }
    }

    /**
     * Applied to both the text paint and the shape, so the whole badge fades together.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        textHelper.getTextPaint().setAlpha(alpha);
        shapeDrawable.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    @IntRange(from = 0, to = 255)
    public int getAlpha() {
        return this.alpha;
    }

    /**
     * Reports the badge rect, which stays empty until updateBounds runs against an anchor.
     */
    @Override
    public int getIntrinsicHeight() {
        return badgeBounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return badgeBounds.width();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        //No-op
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    @Override
    public boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    /**
     * Called by TextDrawableHelper when the text appearance changes size; the badge width depends
     * on the text width.
     */
    @Override
    public void onTextSizeChange() {
        updateAndInvalidate();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Skipped while unattached (empty bounds), fully transparent or hidden.
        if (getBounds().isEmpty() || getAlpha() == 0 || !isVisible()) {
            return;
        }

        // shapeDrawable is drawn in badgeBounds, which updateBounds set on it.
        shapeDrawable.draw(canvas);
        if (hasBadgeText() || hasBadgeNumber()) {
            drawBadgeText(canvas);
        }
    }

    private void drawBadgeText(Canvas canvas) {
        textBounds.setEmpty();

        String badgeText = getDisplayText();
        textHelper.getTextPaint().getTextBounds(badgeText, 0, badgeText.length(), textBounds);
        Paint.FontMetrics fm = textHelper.getTextPaint().getFontMetrics();
        // 使文字在badge中垂直居中的基线位置
        float textBaseLineY = centerY;
        // With ascent -20 and descent 5: (5 + 20) / 2 - 5 = 7.5. The baseline sits 7.5 below
        // centerY, so the glyph box spans centerY - 12.5 to centerY + 12.5.
        textBaseLineY += (fm.descent - fm.ascent) / 2f - fm.descent;
        canvas.drawText(badgeText, centerX, textBaseLineY, textHelper.getTextPaint());
    }

    @NonNull
    private String getDisplayText() {
        if (hasBadgeText()) {
            return badgeText;
        }

        if (getBadgeNumber() <= maxCharacterCount) {
            return Integer.toString(getBadgeNumber());
        }

        Context context = contextRef.get();
        return context == null ? "" : context.getString(
                R.string.mtrl_exceed_max_badge_number_suffix,
                maxCharacterCount,
                "+");
    }

    private void updateAndInvalidate() {
        updateBounds();
        invalidateSelf();
    }

    /**
     * Does nothing until both Context and anchor exist. Corner sizes are reapplied on every call,
     * but the shape's bounds are set only when the rect actually moved or resized.
     */
    private void updateBounds() {
        Context context = contextRef.get();
        View anchor = anchorView != null ? anchorView.get() : null;
        if (context == null || anchor == null) {
            return;
        }

        Rect oldBounds = new Rect();
        oldBounds.set(badgeBounds);
        Rect anchorRect = new Rect();
        anchor.getDrawingRect(anchorRect);

        computeLayout(context, anchorRect, anchor);
        setRectFromCenter(badgeBounds, centerX, centerY, badgeHalfWidth, badgeRadius);
        ShapeAppearanceModel.Builder builder = shapeDrawable.getShapeAppearanceModel().toBuilder();
        builder.setTopLeftCornerSize(currentCornerRadii[0])
                .setTopRightCornerSize(currentCornerRadii[1])
                .setBottomRightCornerSize(currentCornerRadii[2])
                .setBottomLeftCornerSize(currentCornerRadii[3]);
        shapeDrawable.setShapeAppearanceModel(builder.build());

        if (!oldBounds.equals(badgeBounds)) {
            shapeDrawable.setBounds(badgeBounds);
        }
    }

    /**
     * Float edges are truncated toward zero: centerX 10.6 with half width 5 gives left 5 and right
     * 15.
     */
    private void setRectFromCenter(@NonNull Rect outRect, float centerX, float centerY, float halfWidth, float halfHeight) {
        int left = (int) (centerX - halfWidth);
        int right = (int) (centerX + halfWidth);
        int top = (int) (centerY - halfHeight);
        int bottom = (int) (centerY + halfHeight);
        outRect.set(left, top, right, bottom);
    }

    /**
     * Places the badge's center on an edge of the anchor, not inside it, so half the badge lies
     * outside that edge.
     */
    private void computeLayout(@NonNull Context context, @NonNull Rect anchorRect, @NonNull View anchor) {
        int verticalOffset = hasBadgeText() || hasBadgeNumber() ? this.textVerticalOffset : this.verticalOffset;
        // CENTER uses the anchor's middle row, the two BOTTOM values its bottom edge, and every
        // other gravity, including TOP|START and TOP|END, its top edge.
        switch (gravity) {
            case Gravity.CENTER:
                centerY = anchorRect.centerY() + verticalOffset;
                break;
            case Gravity.TOP | Gravity.START:
            case Gravity.TOP | Gravity.END:
            default:
                centerY = anchorRect.top + verticalOffset;
                break;
            case Gravity.BOTTOM | Gravity.START:
            case Gravity.BOTTOM | Gravity.END:
                centerY = anchorRect.bottom + verticalOffset;
                break;
        }

        // 设置badge的圆角半径以及宽度
        if (hasBadgeText()) {
            // badgeRadius averages max(top-left, top-right) and max(bottom-right, bottom-left);
            // with every corner at 8 it is 8, for a height of 16. The width follows the text plus
            // widePadding on each side.
            currentCornerRadii = cornerRadii;
            float maxCornerWidth = Math.max(currentCornerRadii[0], currentCornerRadii[1]);
            float maxCornerHeight = Math.max(currentCornerRadii[2], currentCornerRadii[3]);
            badgeRadius = (maxCornerWidth + maxCornerHeight) / 2.0f;
            String badgeText = getDisplayText();
            badgeHalfWidth = (textHelper.getTextWidth(badgeText) / 2f) + widePadding;
        } else if (getBadgeNumber() <= 9) {
            // Reached with a number from 0 to 9, or with neither text nor number. Without a number
            // the 4dp radii apply. The half width averages max(top-left, bottom-left) and
            // max(top-right, bottom-right), so equal corners give a circle: 4dp radii make an 8dp
            // dot.
            currentCornerRadii = !hasBadgeNumber() ? radii : cornerRadii;
            float maxCornerWidth = Math.max(currentCornerRadii[0], currentCornerRadii[1]);
            float maxCornerHeight = Math.max(currentCornerRadii[2], currentCornerRadii[3]);
            badgeRadius = (maxCornerWidth + maxCornerHeight) / 2.0f;

            float topAverageCornerRadius = Math.max(currentCornerRadii[0], currentCornerRadii[3]);
            float bottomAverageCornerRadius = Math.max(currentCornerRadii[1], currentCornerRadii[2]);
            badgeHalfWidth = (topAverageCornerRadius + bottomAverageCornerRadius) / 2.0f;
        } else {
            // Numbers above 9 widen with their text, as in the text branch; 100 lays out the width
            // of "100".
            currentCornerRadii = cornerRadii;
            float maxCornerWidth = Math.max(currentCornerRadii[0], currentCornerRadii[1]);
            float maxCornerHeight = Math.max(currentCornerRadii[2], currentCornerRadii[3]);
            badgeRadius = (maxCornerWidth + maxCornerHeight) / 2.0f;
            String badgeText = getDisplayText();
            badgeHalfWidth = (textHelper.getTextWidth(badgeText) / 2f) + widePadding;
        }

        // 水平方向的偏移量
        int horizontalOffset = hasBadgeText() || hasBadgeNumber() ? textHorizontalOffset : this.horizontalOffset;
        // START gravities put the center half a badge outside the leading edge, so the badge ends
        // at that edge. END gravities and the default center it on the trailing edge. RTL mirrors
        // both, and the horizontal offset moves the badge inward.
        switch (gravity) {
            case Gravity.TOP | Gravity.START:
            case Gravity.BOTTOM | Gravity.START:
                centerX = ViewCompat.getLayoutDirection(anchor) == View.LAYOUT_DIRECTION_LTR
                        ? (anchorRect.left - badgeHalfWidth + horizontalOffset)
                        : (anchorRect.right + badgeHalfWidth - horizontalOffset);
                break;
            case Gravity.TOP | Gravity.END:
            case Gravity.BOTTOM | Gravity.END:
            default:
                centerX = ViewCompat.getLayoutDirection(anchor) == View.LAYOUT_DIRECTION_LTR
                        ? (anchorRect.right - horizontalOffset)
                        : (anchorRect.left + horizontalOffset);
                break;
            // Gravity.CENTER has this same value, so it centers horizontally as well as
            // vertically.
            case Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL:
                centerX = ViewCompat.getLayoutDirection(anchor) == View.LAYOUT_DIRECTION_LTR
                        ? (anchorRect.centerX() + horizontalOffset)
                        : (anchorRect.centerX() - horizontalOffset);
                break;
        }
    }

    // 根据允许的最大位数计算可直接显示的最大数字
    private void updateMaxCharacterCount() {
        // Computes 10^(number - 1) - 1: number 4 gives 999 and number 1 gives 0, so any number
        // from 1 up shows the suffix.
        int numberDigit = getNumber();
        this.maxCharacterCount = ((int) Math.pow(10.0, numberDigit - 1)) - 1;
    }
}
