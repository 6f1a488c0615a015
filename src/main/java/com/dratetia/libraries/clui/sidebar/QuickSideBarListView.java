package com.dratetia.libraries.clui.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar: draws the letters top to bottom in equal rows and, while touched, tells its
 * listener the letter under the finger (with its index and the touch y in px).
 */
public class QuickSideBarListView extends View {

    private final List<Character> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SideBarListener listener;
    private int current = -1;

    public QuickSideBarListView(Context context) {
        super(context);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<Character> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        invalidate();
    }

    public void setListener(SideBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float row = (float) getHeight() / letters.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = row / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(String.valueOf(letters.get(i)), getWidth() / 2f, row * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        float y = event.getY();
        int index = (int) (y / getHeight() * letters.size());
        index = Math.max(0, Math.min(letters.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onTouchingChanged(true);
                }
                // fall through: the pressed letter is reported as well
            case MotionEvent.ACTION_MOVE:
                if (index != current) {
                    current = index;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index), index, y);
                    }
                }
                return true;
            default:
                current = -1;
                if (listener != null) {
                    listener.onTouchingChanged(false);
                }
                return true;
        }
    }
}
