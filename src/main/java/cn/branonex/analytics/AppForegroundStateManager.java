package cn.branonex.analytics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the visible activities and tells listeners when the app comes to the foreground or leaves
 * it. Leaving is reported only when no activity has become visible again within a short delay, so
 * moving from one activity to the next is no background change.
 */
public class AppForegroundStateManager {

    private static final long BACKGROUND_DELAY_MS = 1000;

    private static final AppForegroundStateManager INSTANCE = new AppForegroundStateManager();

    private final List<OnAppForegroundStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int visibleCount;
    private AppForegroundState state = AppForegroundState.NOT_IN_FOREGROUND;

    private final Runnable backgroundCheck = new Runnable() {
        @Override
        public void run() {
            if (visibleCount == 0) {
                setState(AppForegroundState.NOT_IN_FOREGROUND);
            }
        }
    };

    public static AppForegroundStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnAppForegroundStateChangeListener listener) {
        listeners.add(listener);
    }

    public void onActivityVisible(Activity activity) {
        visibleCount++;
        handler.removeCallbacks(backgroundCheck);
        setState(AppForegroundState.IN_FOREGROUND);
    }

    public void onActivityNotVisible(Activity activity) {
        if (visibleCount > 0) visibleCount--;
        if (visibleCount == 0) {
            handler.removeCallbacks(backgroundCheck);
            handler.postDelayed(backgroundCheck, BACKGROUND_DELAY_MS);
        }
    }

    public void onAppExit() {
        visibleCount = 0;
        handler.removeCallbacks(backgroundCheck);
        setState(AppForegroundState.NOT_IN_FOREGROUND);
    }

    private void setState(AppForegroundState newState) {
        if (state == newState) return;
        state = newState;
        for (OnAppForegroundStateChangeListener listener : listeners) {
            listener.onAppForegroundStateChange(newState);
        }
    }

    public enum AppForegroundState {
        IN_FOREGROUND,
        NOT_IN_FOREGROUND
    }

    public interface OnAppForegroundStateChangeListener {
        void onAppForegroundStateChange(AppForegroundState state);
    }
}
