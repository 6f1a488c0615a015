/*
 * Holds the device, app and locale fields gathered by StatAgent.init, plus the two stores and the
 * provider that every task shares. generateId hashes the app version, the current time and a
 * random int into an ID. startFlushTimer sets up a repeating timer that flushes events and uploads
 * metrics.
 */
package cn.branonex.analytics;

import android.content.Context;

import cn.branonex.analytics.storage.EventLogStore;
import cn.branonex.analytics.storage.RequestStatStore;

import com.dratetia.support.clutils.utils.HashUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 统计相关配置
 */

public class StatConfig {

    public String appVersion;

    public String platform = "android";

    public String channel;

    public String deviceId;

    public String screenResolution;

    public String deviceModel;
    public String deviceBrand;

    public int rootFlag = 0;

    public String country;

    public String networkType;

    public String language;

    private Random random = new Random();

    /**
     * Set by startFlushTimer; StatAgent cancels it and sets it to null on exit or when the app
     * goes to the background.
     */
    public Timer flushTimer;

    public EventLogStore eventStore;

    public StatAgent.DeviceInfoProvider deviceInfoProvider;

    public RequestStatStore requestStatStore;

    public Context appContext;

    public String generateId(Context context) {
        StringBuilder sb = new StringBuilder();
        if (deviceInfoProvider != null) {
            sb.append(deviceInfoProvider.getAppVersion(context));
        }
        // The random int keeps two IDs made in the same millisecond apart.
        sb.append(System.currentTimeMillis()).append(random.nextInt());
        return HashUtils.Digest.hash(sb.toString());
    }

    public void startFlushTimer() {
        flushTimer = new Timer();
        // The first run comes after 60 s and the next ones every 60 s after that.
        flushTimer.schedule(new FlushTask(), 60000, 60000);
    }

    private class FlushTask extends TimerTask {
        public FlushTask() {
            super();
        }

        /**
         * Flushes events directly on the timer thread and queues the metric upload on the
         * StatAgent worker.
         */
        public void run() {
            StatAgent.flushEvents();
            StatAgent.uploadRecords();
        }
    }
}
