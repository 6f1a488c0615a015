/*
 * Shows a countdown to a target time given in epoch seconds, as a day prompt plus two-digit hour,
 * minute and second boxes. setTime splits the remaining seconds into day, hour, minute and second
 * fields, renders them, and starts a one-second chain of tickRunnable posts on a main-looper
 * Handler. Each tick borrows down through the fields and re-renders; once the days field drops
 * below zero the chain stops and the listener may be told. Binding a lifecycle lets the view drop
 * all pending ticks; the other setters only style the value and label views.
 */
package com.tormeren.duobao.ui.main.widget.time;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.LifecycleOwner;

import com.tormeren.duobao.R;
import com.tormeren.duobao.utils.LifecycleTaskRunner;

/**
 * 倒计时
 */
public class CountDownViewNoDay extends LinearLayout {
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView hourLabel;
    private TextView minuteLabel;
    private Handler handler; // 定时器的循环器
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private OnTimeListener onTimeListener;
    /**
     * Set only by setTime, to true when the remainder was exactly zero; that countdown still
     * underflows on its first tick, but then onFinish is not called.
     */
    private boolean finished = false;
    private View rootView;

    private LifecycleTaskRunner lifecycleTask;

    public CountDownViewNoDay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownViewNoDay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_time_countdown_noday, this, true);
        dayView = rootView.findViewById(R.id.day);
        hourLabel = rootView.findViewById(R.id.clwelfare_countdown_hour_text);
        minuteLabel = rootView.findViewById(R.id.clwelfare_countdown_minute_text);
        hourView = rootView.findViewById(R.id.clwelfare_countdown_hour);
        minuteView = rootView.findViewById(R.id.clwelfare_countdown_minute);
        secondView = rootView.findViewById(R.id.clwelfare_countdown_second);
        handler = new Handler(Looper.getMainLooper());//用于在UI线程中执行异步操作
    }

    /**
     * 绑定生命周期
     */
    public void bindLifecycle(LifecycleOwner owner) {
        // Only the first call creates the runner, so later owners are ignored.
        if (lifecycleTask == null) {
            lifecycleTask = new LifecycleTaskRunner(owner);
            lifecycleTask.setCallback(this::onLifecycleDestroy);
        }
    }

    private void onLifecycleDestroy() {
        cancelAllTicks(); // 移除handler的所有消息
    }

    /**
     * 设置剩余时间
     */
    public void setTime(long curtime ) {
        // The argument is a target instant in epoch seconds; subtracting the current second leaves
        // the remainder.
        long time = curtime - (System.currentTimeMillis() / 1000);//剩余时间
        finished = (time == 0);
        // Each field strips the larger units first: a remainder of 90061 gives days 1, hours
        // 3661/3600 = 1, minutes 61/60 = 1 and seconds 1.
        days = (time / (24 * 60 * 60));
        hours = ((time - days * (24 * 60 * 60)) / (60 * 60));
        minutes = ((time - days * (24 * 60 * 60) - hours * (60 * 60)) / 60);
        seconds = (time - days * (24 * 60 * 60) - hours * (60 * 60) - minutes * 60);
        refreshText();
        // Removing the pending tick first keeps repeated setTime calls from running two one-second
        // chains at once.
        handler.removeCallbacks(tickRunnable); // 移除消息
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * 设置天数文字的显示
     */
    public void setDayTextVisible(int visibility) {
        dayView.setVisibility(visibility);
    }

    private void refreshText() {
        if (days > 0) {
            dayView.setText(HtmlCompat.fromHtml("即将领取<font color='#F65348'>" + days + "</font>天", HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            dayView.setText("即将领取");
        }
        // The hour box and its label are hidden while hours is zero; 7 hours renders as "07" from
        // the tens and ones digits.
        if (hours > 0) {
            hourLabel.setVisibility(VISIBLE);
            hourView.setVisibility(VISIBLE);
            hourView.setText(String.valueOf(hours / 10) + hours % 10);
        } else {
            hourLabel.setVisibility(GONE);
            hourView.setVisibility(GONE);
        }
        minuteView.setText(minutes / 10 + "" + (minutes % 10));
        secondView.setText(seconds / 10 + "" + (seconds % 10));
    }

    /**
     * Steps back one second, borrowing from the next unit when one goes below zero, e.g. one day
     * at 0:00:00 becomes days 0 and 23:59:59. Returns false only when the borrow leaves days
     * negative, one tick after all fields reached zero.
     */
    private boolean advanceSecond() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                hours--;
                minutes = 59;
                if (hours < 0) {
                    hours = 23;
                    days--;
                    if (days < 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes only pending tickRunnable posts from this Handler.
     */
    public void cancelTick() {
        if (this.handler != null) {
            this.handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * On a false result the fields are not re-rendered, so the all-zero display stays on screen
     * while onFinish runs.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (advanceSecond()) {
                refreshText();
                handler.postDelayed(tickRunnable, 1000);
            } else {
                cancelTick();
                if (!finished && onTimeListener != null) {
                    onTimeListener.onFinish();
                }
            }
        }
    };

    public void setOnTimeListener(OnTimeListener l) {
        this.onTimeListener = l;
    }

    public void setSymbolTipColor(int color) {
        hourLabel.setTextColor(color);
        minuteLabel.setTextColor(color);
    }

    public void setTextColor(int color) {
        hourView.setTextColor(color);
        minuteView.setTextColor(color);
        secondView.setTextColor(color);
    }

    public void setTextSize(float fontSize) {
        hourLabel.setTextSize(fontSize);
        minuteLabel.setTextSize(fontSize);
        hourView.setTextSize(fontSize);
        minuteView.setTextSize(fontSize);
        secondView.setTextSize(fontSize);
    }

    public void setValuePadding(int left, int top, int right, int bottom) {
        hourView.setPadding(left, top, right, bottom);
        minuteView.setPadding(left, top, right, bottom);
        secondView.setPadding(left, top, right, bottom);
    }

    public void setTextPadding(int padding) {
        hourView.setPadding(padding, padding, padding, padding);
        minuteView.setPadding(padding, padding, padding, padding);
        secondView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Goes to the three value boxes instead of this layout, because super is not called.
     */
    @Override
    public void setBackgroundResource(int resid) {
        hourView.setBackgroundResource(resid);
        minuteView.setBackgroundResource(resid);
        secondView.setBackgroundResource(resid);
    }

    /**
     * A string Color.parseColor rejects is caught and printed, leaving all three backgrounds
     * unchanged.
     */
    public void setBackgroundColor(String color) {
        try {
            int c = Color.parseColor(color);
            hourView.setBackgroundColor(c);
            minuteView.setBackgroundColor(c);
            secondView.setBackgroundColor(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every callback and message posted through this Handler; the lifecycle callback relies
     * on this.
     */
    public void cancelAllTicks() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }
}
