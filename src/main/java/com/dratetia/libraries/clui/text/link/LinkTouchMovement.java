/*
 * Turns touches on a TextView into calls on the TouchableSpan under the finger, keeping track of
 * one pressed span for the whole gesture. onTouchEvent maps the event into layout coordinates and
 * finds the span at that character offset. ACTION_DOWN stores that span in pressedSpan, and
 * ACTION_UP fires it only if the finger lifts over the same span. Any other path ends the press
 * through cancelPressed, which sends the span a synthetic ACTION_CANCEL. Widgets that use
 * getInstance share one object, and so share pressedSpan.
 */
package com.dratetia.libraries.clui.text.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dratetia.libraries.clui.text.span.TouchableSpan;

/**
 * This class bridges to android.text.method.LinkMovementMethod class.
 */
public class LinkTouchMovement extends LinkMovementMethod {

    /**
     * Span that got ACTION_DOWN and has not yet been released or cancelled; null when no press is
     * open.
     */
    private TouchableSpan pressedSpan;

    private static LinkTouchMovement instance;

    public static LinkTouchMovement getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovement();
        }
        return instance;
    }

    /**
     * Gives 1 when onTouchEvent consumed the event and 2 when it did not.
     */
    public int handleTouch(TextView widget, Spannable buffer, MotionEvent event) {
        if (onTouchEvent(widget, buffer, event)) {
            return 1;
        }
        return 2;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Moves from view coordinates to layout coordinates: take off the padding, then add the
        // scroll offset; a touch at x=50 with left padding 10 and scrollX 30 gives x=70.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int lineTop = layout.getLineTop(line);
        int lineBottom = layout.getLineBottom(line);
        int lineLeft = (int) layout.getLineLeft(line);
        int lineRight = (int) layout.getLineRight(line);
        int off = layout.getOffsetForHorizontal(line, x);

        // only look up spans when the touch lies inside the text of the line
        TouchableSpan[] link = new TouchableSpan[0];
        // Strict bounds, so a touch exactly on a line edge finds no span.
        if (y > lineTop && y < lineBottom && x > lineLeft && x < lineRight) {
            link = buffer.getSpans(off, off, TouchableSpan.class);
        }
        if (link.length != 0) {
            if (action == MotionEvent.ACTION_UP) {
                if (pressedSpan != null) {
                    // Lifting over a different span cancels the press, so neither span fires.
                    if (link[0] != pressedSpan) {
                        cancelPressed(event, widget);
                    } else {
                        pressedSpan.onTouch(event, widget);
                        pressedSpan = null;
                    }
                }
            } else if (action == MotionEvent.ACTION_DOWN) {
                // A new press while one is still open cancels the old span first.
                if (pressedSpan != null) {
                    cancelPressed(event, widget);
                }
                pressedSpan = link[0];
                pressedSpan.onTouch(event, widget);
                // Selects the span's text range to show it as pressed.
                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Dragging onto another span cancels the press; moving within the same span keeps
                // it.
                if (pressedSpan != null && pressedSpan != link[0]) {
                    cancelPressed(event, widget);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (pressedSpan != null) {
                    cancelPressed(event, widget);
                }
            }
            return true;
        } else {
            Selection.removeSelection(buffer);
            // An open press that leaves every span is cancelled, and the event is consumed.
            if (pressedSpan != null) {
                cancelPressed(event, widget);
                return true;
            }
            return false;
        }
    }

    private void cancelPressed(MotionEvent event, TextView widget) {
        // Sends a copy so the caller's event is left unchanged; the copy is recycled after use.
        MotionEvent me = MotionEvent.obtain(event);
        me.setAction(MotionEvent.ACTION_CANCEL);
        pressedSpan.onTouch(me, widget);
        pressedSpan = null;
        me.recycle();
    }

}
