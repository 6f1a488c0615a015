package com.dratetia.libraries.clui.text.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link span that shows a pressed state while touched and clicks when the touch is released on
 * it. LinkTouchMovement hands it the touches.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private static final int PRESSED_BACKGROUND = 0x33000000;

    private boolean pressed;

    public void onTouch(MotionEvent event, TextView widget) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    onClick(widget);
                }
                pressed = false;
                break;
            default:
                pressed = false;
                break;
        }
        widget.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.bgColor = pressed ? PRESSED_BACKGROUND : 0;
    }
}
