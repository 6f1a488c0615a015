/*
 * Builds a snapshot of data usage for display: cumulative mobile and Wi-Fi byte counts from
 * TrafficStats, plus today's and this month's mobile and Wi-Fi totals from AppTrafficMonitor when
 * usage-stats permission is granted. loadTrafficAsync runs collectTraffic on the AsyncTask thread
 * pool, which fills a TrafficStats2 with sizes in MB and integer percentages. The result is then
 * posted to the activity's UI thread for the callback. Each section starts as "0"/0 and stays so
 * when its total is not positive or an exception stops the work, and the type field says which
 * sections were filled.
 */
package com.tormeren.duobao.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;

import com.tormeren.duobao.model.TrafficInfoModel;
import com.tormeren.duobao.model.TrafficStats2;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.M)
public class TrafficUtils {

    /**
     * Packs the eight device-wide TrafficStats counters into a JSONObject; a JSONException keeps
     * the keys put so far.
     */
    public static JSONObject getTrafficStats() {
        JSONObject hashMap = new JSONObject();
        try {
            hashMap.put("mobileRxBytes", TrafficStats.getMobileRxBytes());
            hashMap.put("mobileRxPackets", TrafficStats.getMobileRxPackets());
            hashMap.put("mobileTxBytes", TrafficStats.getMobileTxBytes());
            hashMap.put("mobileTxPackets", TrafficStats.getMobileTxPackets());
            hashMap.put("totalRxBytes", TrafficStats.getTotalRxBytes());
            hashMap.put("totalRxPackets", TrafficStats.getTotalRxPackets());
            hashMap.put("totalTxBytes", TrafficStats.getTotalTxBytes());
            hashMap.put("totalTxPackets", TrafficStats.getTotalTxPackets());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Integer division to KB drops the remainder before float division to MB: 1,500,000 bytes
     * gives 1464 KB, then 1.4297, formatted "1.43".
     */
    public static String formatMegabytes(long bytes) {
        return String.format("%.2f", bytes / 1024L / 1024f);
    }

    /**
     * Collection runs off the main thread; the callback is still posted when collection throws an
     * Exception.
     */
    public static void loadTrafficAsync(Activity activity, TrafficCallback callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> collectTraffic(activity, callback));
    }

    private static void collectTraffic(Activity activity, TrafficCallback callback) {
        JSONObject stats = getTrafficStats();
        // Type -1 and zeroed sections are what the callback gets if anything below throws early.
        TrafficStats2 info = new TrafficStats2(-1,
                new TrafficInfoModel("0", 0),
                new TrafficInfoModel("0", 0),
                new TrafficInfoModel("0", 0),
                new TrafficInfoModel("0", 0),
                new TrafficInfoModel("0", 0),
                new TrafficInfoModel("0", 0));
        try {
            long mobileRxBytes = stats.getLong("mobileRxBytes");
            long mobileTxBytes = stats.getLong("mobileTxBytes");
            long totalRxBytes = stats.getLong("totalRxBytes");
            long totalTxBytes = stats.getLong("totalTxBytes");
            long mobileLow = mobileRxBytes + mobileTxBytes;
            // Wi-Fi is all traffic minus mobile traffic, so whole equals total received plus sent.
            long wifiLow = (totalRxBytes + totalTxBytes) - mobileLow;
            long whole = mobileLow + wifiLow;
            // A zero or negative total, for example from TrafficStats.UNSUPPORTED (-1) counters,
            // keeps the defaults and avoids dividing by zero.
            if (whole > 0) {
                // Percentages are truncated: 1 mobile and 2 Wi-Fi bytes of 3 give 33 and 66, so a
                // pair can sum to less than 100.
                int percent1 = (int) (mobileLow * 100 / whole);
                info.setLowMobile(new TrafficInfoModel(formatMegabytes(mobileLow), percent1));
            }
            if (whole > 0) {
                int percent2 = (int) (wifiLow * 100 / whole);
                info.setLowWifi(new TrafficInfoModel(formatMegabytes(wifiLow), percent2));
            }
            // Type 1 means the today and month sections come from AppTrafficMonitor, 0 means
            // usage-stats permission is missing, -1 means an API level below M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppTrafficMonitor appTrafficMonitor = new AppTrafficMonitor(activity);
                if (appTrafficMonitor.hasUsageStatsPermission(activity)) {
                    long todayMobile = appTrafficMonitor.getTodayMobileBytes();
                    long todayWifi = appTrafficMonitor.getTodayWifiBytes();
                    long todayTotal = todayMobile + todayWifi;
                    long monthMobile = appTrafficMonitor.getMonthMobileBytes();
                    long monthWifi = appTrafficMonitor.getMonthWifiBytes();
                    long monthTotal = monthMobile + monthWifi;
                    
                    info.setType(1);
                    // Same positive-total guard and truncated percentages as above, worked out
                    // separately for today and for the month.
                    if (todayTotal > 0) {
                        int percent3 = (int) (todayMobile * 100 / todayTotal);
                        info.setTodayMobile(new TrafficInfoModel(formatMegabytes(todayMobile), percent3));
                    }
                    if (todayTotal > 0) {
                        int percent4 = (int) (todayWifi * 100 / todayTotal);
                        info.setTodayWifi(new TrafficInfoModel(formatMegabytes(todayWifi), percent4));
                    }
                    if (monthTotal > 0) {
                        int percent5 = (int) (monthMobile * 100 / monthTotal);
                        info.setMonthMobile(new TrafficInfoModel(formatMegabytes(monthMobile), percent5));
                    }
                    if (monthTotal > 0) {
                        int percent6 = (int) (monthWifi * 100 / monthTotal);
                        info.setMonthWifi(new TrafficInfoModel(formatMegabytes(monthWifi), percent6));
                    }
                } else {
                    info.setType(0);
                }
            } else {
                info.setType(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // runOnUiThread lets the callback touch views; info is handed over even when only partly
        // filled.
        activity.runOnUiThread(() -> notifyTrafficResult(callback, info));
    }

    private static void notifyTrafficResult(TrafficCallback callback, TrafficStats2 stats) {
        callback.onTrafficLoaded(stats);
    }

    /**
     * Receives the filled TrafficStats2 on the UI thread.
     */
    public interface TrafficCallback {
        void onTrafficLoaded(TrafficStats2 stats);
    }
}
