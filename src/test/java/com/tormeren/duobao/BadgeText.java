package com.tormeren.duobao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What the user reads off a badge (q.rorbin.badgeview, clui's BadgeDrawable), which draws its text on its target's overlay. */
public final class BadgeText {
    private BadgeText() {
    }

    /** The text of the badge on target, or null when none shows. */
    public static String of(View target) {
        Object overlay = ReflectionHelpers.getField(target, "mOverlay");
        if (overlay == null) return null;
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        ReflectionHelpers.<View>callInstanceMethod(overlay, "getOverlayView").draw(canvas);
        return shadowOf(canvas).getTextHistoryCount() > 0 ? shadowOf(canvas).getDrawnTextEvent(0).text : null;
    }
}
