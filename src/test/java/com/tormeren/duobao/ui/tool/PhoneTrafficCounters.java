package com.tormeren.duobao.ui.tool;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.Process;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: a phone's network-statistics service ("netstats", which NetworkStatsManager
 * asks), which Robolectric does not publish. It answers from the counters recorded here: bytes
 * one app (uid) moved over mobile or Wi-Fi at a time. A run or test records them and installs the
 * apps they belong to; install() seeds the app's own use today so that a run shows a list.
 */
public final class PhoneTrafficCounters {
    private static final List<long[]> records = new ArrayList<>(); // {uid, wifi 0/1, time, bytes}

    private PhoneTrafficCounters() {
    }

    public static void install(Application app) {
        records.clear();
        INetworkStatsSession session = proxy(INetworkStatsSession.class, (method, args) -> {
            switch (method) {
                case "getDeviceSummaryForNetwork": // (template, start, end): the whole device
                    return new NetworkStats(0, 1).insertEntry(null, -1, 0, 0,
                            sum(-1, (NetworkTemplate) args[0], (long) args[1], (long) args[2]), 0, 0, 0, 0);
                case "getHistoryIntervalForUid": // (template, uid, set, tag, fields, start, end)
                    long start = (long) args[5], end = (long) args[6];
                    return new NetworkStatsHistory.Builder(end - start, 1).addEntry(new NetworkStatsHistory.Entry(
                            start, 0, sum((int) args[1], (NetworkTemplate) args[0], start, end), 0, 0, 0, 0)).build();
                default:
                    return null;
            }
        });
        INetworkStatsService service = proxy(INetworkStatsService.class, (method, args) -> session);
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, service);
        int self = app.getApplicationInfo().uid;
        record(self, false, System.currentTimeMillis(), 1536 * 1024);
        record(self, true, System.currentTimeMillis(), 4 * 1024 * 1024);
    }

    /** What the user grants through PermissionDialogFragment: phone state and usage access. */
    public static void grantUsageAccess(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode("android:get_usage_stats", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Installs an app that asks for INTERNET, as the phone's package list shows it; returns its uid. */
    public static int installApp(Application app, String packageName, String label, int uid) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.uid = uid;
        info.nonLocalizedLabel = label;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = info;
        pkg.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        return uid;
    }

    public static void record(int uid, boolean wifi, long time, long bytes) {
        synchronized (records) {
            records.add(new long[]{uid, wifi ? 1 : 0, time, bytes});
        }
    }

    /** uid -1 sums every app. */
    private static long sum(int uid, NetworkTemplate template, long start, long end) {
        long wifi = template.getMatchRule() == NetworkTemplate.MATCH_WIFI ? 1 : 0;
        long total = 0;
        synchronized (records) {
            for (long[] r : records) {
                if ((uid == -1 || r[0] == uid) && r[1] == wifi && r[2] >= start && r[2] <= end) total += r[3];
            }
        }
        return total;
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("asBinder")) return null;
            if (m.getDeclaringClass() == Object.class) return m.invoke(answer, args);
            return answer.answer(m.getName(), args);
        }));
    }
}
