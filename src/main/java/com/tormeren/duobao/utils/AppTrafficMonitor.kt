/*
 * Measures network traffic per installed app and for the whole device through NetworkStatsManager,
 * over either today (from local midnight) or the current month (from the first day at midnight),
 * split into mobile and Wi-Fi. Each of the four load methods runs on the AsyncTask thread pool,
 * walks every installed package, keeps those that are not under the system uid and request
 * INTERNET, totals that uid's bytes for the window and network, and hands a sorted list back on
 * the UI thread. Each share is that app's bytes divided by the device's combined mobile plus Wi-Fi
 * total for the same window. The stats helpers return -1 when the service throws RemoteException,
 * and the window starts are recomputed on every access. hasUsageStatsPermission reports whether
 * READ_PHONE_STATE and the usage-stats app op are both granted, which the mobile subscriber lookup
 * and the stats queries rely on.
 */
package com.tormeren.duobao.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.RemoteException
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import com.tormeren.duobao.model.TrafficAppInfo
import com.dratetia.support.clutils.utils.BitmapUtils
import java.util.ArrayList
import java.util.Calendar

/**
 * Lint's missing-permission check is silenced for the whole class, so the subscriber-id and stats
 * calls get no lint warning here; hasUsageStatsPermission is the only permission check in this
 * class.
 */
@SuppressLint("MissingPermission")
class AppTrafficMonitor(val activity: Activity) {

    /**
     * Fetched once when the monitor is built and shared by all queries; the cast assumes the
     * service exists, which it does from API 23, hence the M requirement.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private val networkStatsManager = activity.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager


    @RequiresApi(Build.VERSION_CODES.M)
    fun loadTodayMobileApps(callback: (List<TrafficAppInfo>) -> Unit) {
        // Package enumeration, icon decoding and one stats query per app are too slow for the main
        // thread, so the work runs on a pool thread and only the final sort and callback go back
        // to the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            // The denominator is all of today's traffic, not just mobile, so a mobile share is a
            // fraction of total use: 50 MB mobile against 150 MB mobile plus 50 MB Wi-Fi gives
            // 0.25.
            val allUsage = getTodayMobileBytes() + getTodayWifiBytes()
            val apps = ArrayList<TrafficAppInfo>()
            val pm = activity.packageManager
            val installedApplications = pm.getInstalledPackages(0)
            for (info in installedApplications) {
                try {
                    // getInstalledPackages(0) returns no permission data, so each package is
                    // looked up again with GET_PERMISSIONS.
                    val packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS)
                    val internetFlag = packageInfo.requestedPermissions
                    // requestedPermissions is null for a package that requests no permissions;
                    // such packages are skipped.
                    if (internetFlag != null) {
                        // skip packages running under the system uid
                        if (info.applicationInfo.uid != android.os.Process.SYSTEM_UID) {
                            for (permission in packageInfo.requestedPermissions) {
                                if (permission == Manifest.permission.INTERNET) {
                                    val label = pm.getApplicationLabel(info.applicationInfo).toString()
                                    val icon = BitmapUtils.drawableToBitmap(info.applicationInfo.loadIcon(pm))
                                    val traffic = getMobileUidBytes(todayStart, info.applicationInfo.uid)
                                    // Apps with no traffic in the window are left out, and so is a
                                    // -1 from a failed query, since neither is above zero.
                                    if (traffic > 0) {
                                        apps.add(TrafficAppInfo(label, icon, TrafficUtils.formatMegabytes(traffic), traffic.toFloat() / allUsage))
                                    }
                                    // Stops at the first INTERNET entry so a package is added at
                                    // most once.
                                    break
                                }
                            }
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // A package removed between listing and lookup throws here; it is logged and
                    // the loop moves on to the next one.
                    e.printStackTrace()
                }
            }
            activity.runOnUiThread {
                // Orders by TrafficAppInfo's own natural ordering; the list is built off-thread
                // and only touched here after the loop ends.
                apps.sort()
                callback(apps)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun loadTodayWifiApps(callback: (List<TrafficAppInfo>) -> Unit) {
        // Same flow as loadTodayMobileApps, but each app's bytes come from the Wi-Fi query.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            val allUsage = getTodayMobileBytes() + getTodayWifiBytes()
            val apps = ArrayList<TrafficAppInfo>()
            val pm = activity.packageManager
            val installedApplications = pm.getInstalledPackages(0)
            for (info in installedApplications) {
                try {
                    val packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS)
                    val internetFlag = packageInfo.requestedPermissions
                    if (internetFlag != null) {
                        // skip packages running under the system uid
                        if (info.applicationInfo.uid != android.os.Process.SYSTEM_UID) {
                            for (permission in packageInfo.requestedPermissions) {
                                if (permission == Manifest.permission.INTERNET) {
                                    val label = pm.getApplicationLabel(info.applicationInfo).toString()
                                    val icon = BitmapUtils.drawableToBitmap(info.applicationInfo.loadIcon(pm))
                                    // Per-app Wi-Fi bytes since midnight, still divided by the
                                    // combined mobile plus Wi-Fi total.
                                    val traffic = getWifiUidBytes(todayStart, info.applicationInfo.uid)
                                    if (traffic > 0) {
                                        apps.add(TrafficAppInfo(label, icon, TrafficUtils.formatMegabytes(traffic), traffic.toFloat() / allUsage))
                                    }
                                    break
                                }
                            }
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            activity.runOnUiThread {
                apps.sort()
                callback(apps)
            }
        }
    }


    @RequiresApi(Build.VERSION_CODES.M)
    fun loadMonthMobileApps(callback: (List<TrafficAppInfo>) -> Unit) {
        // Same flow as the daily loaders, with the window starting at monthStart instead of
        // todayStart.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            val allUsage = getMonthMobileBytes() + getMonthWifiBytes()
            val apps = ArrayList<TrafficAppInfo>()
            val pm = activity.packageManager
            val installedApplications = pm.getInstalledPackages(0)
            for (info in installedApplications) {
                try {
                    val packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS)
                    val internetFlag = packageInfo.requestedPermissions
                    if (internetFlag != null) {
                        // skip packages running under the system uid
                        if (info.applicationInfo.uid != android.os.Process.SYSTEM_UID) {
                            for (permission in packageInfo.requestedPermissions) {
                                if (permission == Manifest.permission.INTERNET) {
                                    val label = pm.getApplicationLabel(info.applicationInfo).toString()
                                    val icon = BitmapUtils.drawableToBitmap(info.applicationInfo.loadIcon(pm))
                                    // Per-app mobile bytes since the first of the month.
                                    val traffic = getMobileUidBytes(monthStart, info.applicationInfo.uid)
                                    if (traffic > 0) {
                                        apps.add(TrafficAppInfo(label, icon, TrafficUtils.formatMegabytes(traffic), traffic.toFloat() / allUsage))
                                    }
                                    break
                                }
                            }
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            activity.runOnUiThread {
                apps.sort()
                callback(apps)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun loadMonthWifiApps(callback: (List<TrafficAppInfo>) -> Unit) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            // Same combined monthly total as loadMonthMobileApps, so mobile and Wi-Fi shares add
            // up against one base.
            val allUsage = getMonthMobileBytes() + getMonthWifiBytes()
            val apps = ArrayList<TrafficAppInfo>()
            val pm = activity.packageManager
            val installedApplications = pm.getInstalledPackages(0)
            for (info in installedApplications) {
                try {
                    val packageInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS)
                    val internetFlag = packageInfo.requestedPermissions
                    if (internetFlag != null) {
                        // skip packages running under the system uid
                        if (info.applicationInfo.uid != android.os.Process.SYSTEM_UID) {
                            for (permission in packageInfo.requestedPermissions) {
                                if (permission == Manifest.permission.INTERNET) {
                                    val label = pm.getApplicationLabel(info.applicationInfo).toString()
                                    val icon = BitmapUtils.drawableToBitmap(info.applicationInfo.loadIcon(pm))
                                    // Per-app Wi-Fi bytes since the first of the month.
                                    val traffic = getWifiUidBytes(monthStart, info.applicationInfo.uid)
                                    if (traffic > 0) {
                                        apps.add(TrafficAppInfo(label, icon, TrafficUtils.formatMegabytes(traffic), traffic.toFloat() / allUsage))
                                    }
                                    break
                                }
                            }
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            activity.runOnUiThread {
                apps.sort()
                callback(apps)
            }
        }
    }

    /**
     * Device-wide totals; each reads the window start and the current time at call time, so
     * repeated calls cover a growing window.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun getTodayMobileBytes(): Long = getMobileSummaryBytes(todayStart)

    @RequiresApi(Build.VERSION_CODES.M)
    fun getTodayWifiBytes(): Long = getWifiSummaryBytes(todayStart)

    @RequiresApi(Build.VERSION_CODES.M)
    fun getMonthMobileBytes(): Long = getMobileSummaryBytes(monthStart)

    @RequiresApi(Build.VERSION_CODES.M)
    fun getMonthWifiBytes(): Long = getWifiSummaryBytes(monthStart)

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getMobileSummaryBytes(start: Long): Long {
        return try {
            // Mobile stats are keyed by the SIM's subscriber id; the window runs from start to now
            // and received plus sent bytes are summed.
            val summaryStats = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, getSubscriberIdFor(ConnectivityManager.TYPE_MOBILE), start, System.currentTimeMillis())
            summaryStats.run { rxBytes + txBytes }
        } catch (e: RemoteException) {
            -1
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getWifiSummaryBytes(start: Long): Long {
        return try {
            // Wi-Fi stats are not tied to a subscriber, so an empty id is passed.
            val summaryStats = networkStatsManager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, "", start, System.currentTimeMillis())
            summaryStats.run { rxBytes + txBytes }
        } catch (e: RemoteException) {
            -1
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getMobileUidBytes(start: Long, uid: Int): Long {
        try {
            var bytes: Long = 0
            val queryDetailsForUid =
                    networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, getSubscriberIdFor(ConnectivityManager.TYPE_MOBILE), start, System.currentTimeMillis(), uid)
            // One Bucket is reused; getNextBucket overwrites its fields on each pass, so values
            // are read before the next call.
            val bucket: NetworkStats.Bucket = NetworkStats.Bucket()
            while (queryDetailsForUid.hasNextBucket()) {
                queryDetailsForUid.getNextBucket(bucket)
                val rxBytes = bucket.rxBytes
                val txBytes = bucket.txBytes
                bytes += (rxBytes + txBytes)
            }
            // Releases the NetworkStats handle once every bucket has been added up.
            queryDetailsForUid.close()
            return bytes
        } catch (e: RemoteException) {
            return -1
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getWifiUidBytes(start: Long, uid: Int): Long {
        try {
            var bytes: Long = 0
            val queryDetailsForUid =
                    networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI, "", start, System.currentTimeMillis(), uid)
            val bucket: NetworkStats.Bucket = NetworkStats.Bucket()
            while (queryDetailsForUid.hasNextBucket()) {
                queryDetailsForUid.getNextBucket(bucket)
                val rxBytes = bucket.rxBytes
                val txBytes = bucket.txBytes
                bytes += (rxBytes + txBytes)
            }
            queryDetailsForUid.close()
            return bytes
        } catch (e: RemoteException) {
            return -1
        }

    }

    /**
     * Only the mobile type needs a subscriber id, read from TelephonyManager; any other type gets
     * an empty string.
     */
    private fun getSubscriberIdFor(networkType: Int): String? {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            val telephonyManager =
                    activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return telephonyManager.subscriberId
        }
        return ""
    }


    /**
     * Today's local midnight in epoch milliseconds: at 14:35:20.500 it returns today's
     * 00:00:00.000.
     */
    private val todayStart: Long get() {
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    private val monthStart: Long get() {
        val c = Calendar.getInstance()
        // Calls set(year, month, day, hourOfDay, minute, second) to keep the date and zero the
        // hour, minute and second.
        c[c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH], 0, 0] = 0
        // Then moves to the first day of the month, so 17 March at 14:35 becomes 1 March at
        // 00:00:00.
        c[Calendar.DAY_OF_MONTH] = c.getActualMinimum(Calendar.DAY_OF_MONTH)
        return c.timeInMillis
    }

    fun hasUsageStatsPermission(activity: Activity): Boolean {
        // Without READ_PHONE_STATE the method returns false at once, before the app op is checked.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        // "appops" is the service name for AppOpsManager; a null result leaves mode null and the
        // method returns false.
        val appOps = activity.getSystemService("appops") as AppOpsManager?
        var mode: Int? = null
        if (appOps != null) {
            // Checks the usage-stats op for this app's own uid and package; only MODE_ALLOWED
            // counts as granted, so MODE_DEFAULT or MODE_IGNORED gives false.
            mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), activity.packageName)
        }
        return mode != null && mode == AppOpsManager.MODE_ALLOWED
    }
}
