/*
 * Writes analytics rows into the log table and reads them back in batches for upload, tracking
 * each row's upload state. recordLaunch inserts a startup row (type 2) and a duration row (type 4)
 * together, recordDuration later stores the elapsed uptime on the newest type 4 row, and
 * recordEvent and recordEventWithParams insert custom events (type 3). loadEventLogs and
 * loadUploadBatch first purge rows already uploaded or counted ten times, then return up to 100
 * pending rows of their kind. markUploaded and incrementUploadCount take such rows back and set
 * upload_status or raise upload_count, which the next purge acts on. Every method opens the
 * database through DatabaseUtil, and coldFlag and eventCount are in-memory state shared by calls
 * on one instance.
 */
package cn.branonex.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.branonex.analytics.StatConfig;
import cn.branonex.analytics.model.LogModel;

import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventLogStore {

    private Context appContext;
    /**
     * Starts at 1 so the first startup row written after construction or resetColdFlag is marked
     * cold; recordLaunch sets it to 0 once used, so later launches on the same instance write cold
     * = 0.
     */
    private int coldFlag = 1;
    /**
     * Counts calls to the two custom-event methods on this instance, not confirmed inserts; it
     * lives only in memory and is cleared by resetEventCount.
     */
    private int eventCount;

    public EventLogStore(Context context) {
        this.appContext = context;
    }

    private void putBaseValues(StatConfig config, ContentValues values) {
        putBaseValuesWithUid(config, values, null);
    }

    /**
     * Adds the device, app and network columns shared by every row. A non-empty userId wins and
     * marks login = 1; otherwise the provider's uid is used, falling back to uid 0 and login 0;
     * with no provider, uid and login stay unset and are stored as NULL.
     */
    private void putBaseValuesWithUid(StatConfig config, ContentValues values, String userId) {
        if (config == null || values == null) return;
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("app_version", AndroidUtils.getAppVersion(appContext));
        values.put("net_work", NetworkUtils.getNetworkType(appContext));
        values.put("app_channel", AndroidUtils.getAppChannel(appContext));
        values.put("guid", config.generateId(appContext));
        values.put("sdk_version", "2.0.0");
        values.put("net_system", NetworkUtils.getNetworkSystem(appContext));

        if (!TextUtils.isEmpty(userId)) {
            values.put("uid", userId);
            values.put("login", 1);
        } else if (config.deviceInfoProvider != null) {
            String uid = config.deviceInfoProvider.getUid(appContext);
            if (!TextUtils.isEmpty(uid)) {
                values.put("uid", uid);
                values.put("login", 1);
            } else {
                // The text "0" lands in an INTEGER column, where SQLite's type affinity stores it
                // as the integer 0.
                values.put("uid", "0");
                values.put("login", 0);
            }
        }
    }

    private int readVersionCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
        // Returns 0 until a version has been saved, which is how recordLaunch tells a first
        // install from an upgrade.
        return prefs.getInt("version_code", 0);
    }

    private void saveVersionCode(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version_code", versionCode);
        editor.apply();
    }

    public void resetColdFlag() {
        coldFlag = 1;
    }

    /**
     * Inserts a startup row and an open duration row in one transaction. The startup row carries
     * location and Wi-Fi details in pjson, the install and upgrade flags and the cold flag; the
     * duration row starts with no pjson and is completed later by recordDuration.
     */
    public void recordLaunch(StatConfig config) {
        if (appContext == null) return;

        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();

            String ssid = null;
            String bssid = null;

            try {
                // The Wi-Fi lookup has its own try, so any failure there only leaves SSID and
                // BSSID out instead of dropping the launch rows.
                WifiManager wifiManager = (WifiManager) appContext.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        bssid = wifiInfo.getBSSID();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.beginTransaction();

            // type=2: startup
            ContentValues values = new ContentValues();
            values.put("type", 2);
            // create_time is wall-clock seconds; create_uptime is seconds of
            // SystemClock.uptimeMillis, which restarts at boot and skips deep sleep, and is the
            // value recordDuration subtracts from.
            values.put("create_time", System.currentTimeMillis() / 1000);
            values.put("create_uptime", SystemClock.uptimeMillis() / 1000);

            // Without a deviceInfoProvider pjson stays NULL, which readLogRow turns into an empty
            // JSON object; empty values are left out of the object.
            if (config.deviceInfoProvider != null) {
                String cityCode = config.deviceInfoProvider.getCityCode();
                String lat = config.deviceInfoProvider.getLat();
                String lng = config.deviceInfoProvider.getLng();
                JsonObject p = new JsonObject();
                if (!TextUtils.isEmpty(cityCode)) p.addProperty("gdCityCode", cityCode);
                if (!TextUtils.isEmpty(lat)) p.addProperty("lat", lat);
                if (!TextUtils.isEmpty(lng)) p.addProperty("lng", lng);
                if (!TextUtils.isEmpty(ssid)) p.addProperty("SSID", ssid);
                if (!TextUtils.isEmpty(bssid)) p.addProperty("BSSID", bssid);
                values.put("pjson", p.toString());
            }

            int appVersionCode = AndroidUtils.getVersionCode(appContext);
            int savedVersionCode = readVersionCode(appContext);

            // Example: saved 0 and current 12 sets new = 1; saved 11 and current 12 sets
            // new_version = 1; saved 12 and current 12, or a lower current code, sets neither.
            if (appVersionCode > savedVersionCode) {
                if (savedVersionCode == 0) {
                    values.put("new", 1);
                } else {
                    values.put("new_version", 1);
                }
            }

            values.put("cold", coldFlag);
            coldFlag = 0;

            // Saved on every launch, so the same version on the next launch sets neither flag; a
            // lower version code also overwrites the saved one.
            saveVersionCode(appContext, AndroidUtils.getVersionCode(appContext));
            putBaseValues(config, values);
            db.insert("log", null, values);

            // type=4: duration start
            values = new ContentValues();
            // type 4 marks the start of a duration; its pjson is filled in by recordDuration.
            values.put("type", 4);
            values.put("create_time", System.currentTimeMillis() / 1000);
            values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
            putBaseValues(config, values);
            db.insert("log", null, values);

            // Reached only if both inserts ran without an exception, so the two rows are committed
            // together.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
    }

    /**
     * Writes a type 3 row with an empty JSON object as pjson, outside any transaction; eventCount
     * rises after the insert call whatever it returns.
     */
    public void recordEvent(StatConfig config, String eventName) {
        if (appContext == null) return;

        SQLiteDatabase db = DatabaseUtil.getInstance(appContext).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("create_time", System.currentTimeMillis() / 1000);
        values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
        values.put("event_name", eventName);
        putBaseValues(config, values);
        values.put("pjson", "{}");

        db.insert("log", null, values);
        eventCount++;
    }

    /**
     * params must not be null. Double, Long and Integer values are written bare and everything
     * else is quoted via its toString; keys and values are joined as they are. Example: {count=3,
     * name=ab} gives {"count":3,"name":"ab"} in HashMap iteration order, and a Float 1.5 is
     * written as "1.5" in quotes.
     */
    public void recordEventWithParams(StatConfig config, String eventName, HashMap<String, ?> params) {
        if (appContext == null) return;

        SQLiteDatabase db = DatabaseUtil.getInstance(appContext).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("type", 3);
        values.put("create_time", System.currentTimeMillis() / 1000);
        values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
        values.put("event_name", eventName);
        putBaseValues(config, values);

        String pjson = "{";
        Set<? extends Map.Entry<String, ?>> entries = params.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            String key = entry.getKey();
            Object val = entry.getValue();
            if (val instanceof Double || val instanceof Long || val instanceof Integer) {
                pjson += "\"" + key + "\":" + val + ",";
            } else {
                pjson += "\"" + key + "\":\"" + val + "\",";
            }
        }
        // Drops the comma left after the last pair; an empty map leaves none, so the result is {}.
        if (pjson.endsWith(",")) {
            pjson = pjson.substring(0, pjson.length() - 1);
        }
        pjson = pjson + "}";

        values.put("pjson", pjson);
        db.insert("log", null, values);
        eventCount++;
    }

    public void resetEventCount() {
        eventCount = 0;
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Returns null without a context, otherwise a list that is empty if the query fails. Only
     * custom events (type 3) are returned, oldest id first, at most 100.
     */
    public List<LogModel> loadEventLogs() {
        if (appContext == null) return null;

        List<LogModel> models = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            // Purges rows already uploaded or counted ten or more times before reading, so they
            // never reach the result and are removed from the table.
            db.delete("log",
                    "upload_status = ? or upload_count >= ? ",
                    new String[]{"1", "10"});

            String sql = "select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system "
                    + " from log where upload_status = 0 "
                    + " and upload_count < 10 "
                    + " and type == 3 "
                    + " order by id limit 100";

            Cursor query = db.rawQuery(sql, null);
            while (query.moveToNext()) {
                readLogRow(query, models);
            }
            query.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
        return models;
    }

    /**
     * Finds the newest type 4 row by id and stores the seconds of uptime since it was created as
     * pjson. Example: created at uptime 100 and now 160 gives {"dur":60}. A duration of 0 or less,
     * as after a reboot resets uptime, leaves the row unchanged; each later call overwrites pjson
     * with the longer duration.
     */
    public void recordDuration() {
        if (appContext == null) return;

        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            String sql = "select id, create_uptime from log where type = ? order by id desc limit 1";
            Cursor query = db.rawQuery(sql, new String[]{String.valueOf(4)});
            if (query.getCount() > 0) {
                query.moveToFirst();
                long id = query.getLong(0);
                long createUptime = query.getLong(1);
                query.close();

                ContentValues values = new ContentValues();
                long uptime = SystemClock.uptimeMillis() / 1000;
                long duration = uptime - createUptime;
                if (duration > 0) {
                    values.put("pjson", "{ \"dur\" : " + duration + "}");
                    db.update("log", values, "id = ?", new String[]{String.valueOf(id)});
                }
            } else {
                query.close();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
    }

    /**
     * Sets upload_status to 1 on each given id, so the next load purges these rows; the text "1"
     * is stored as integer 1 by the column's affinity.
     */
    public void markUploaded(List<LogModel> models) {
        if (appContext == null || models == null) return;

        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            for (LogModel model : models) {
                ContentValues values = new ContentValues();
                values.put("upload_status", "1");
                db.update("log", values, "id = ?",
                        new String[]{String.valueOf(model.id)});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
    }

    /**
     * Writes the loaded copy's uploadCount plus one, not a value read back from the table.
     * Example: a row loaded with 9 is written as 10 and is purged by the next load.
     */
    public void incrementUploadCount(List<LogModel> models) {
        if (appContext == null || models == null) return;

        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            for (LogModel model : models) {
                ContentValues values = new ContentValues();
                values.put("upload_count", model.uploadCount + 1);
                db.update("log", values, "id = ?",
                        new String[]{String.valueOf(model.id)});
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
    }

    /**
     * Same purge as loadEventLogs, then up to 100 pending rows of every type except 4, oldest
     * first, followed by pending type 4 rows minus the last one found, so the list can hold up to
     * 199 models.
     */
    public List<LogModel> loadUploadBatch() {
        if (appContext == null) return null;

        List<LogModel> models = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = DatabaseUtil.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            db.delete("log",
                    "upload_status = ? or upload_count >= ? ",
                    new String[]{"1", "10"});

            String sql = "select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system "
                    + " from log where upload_status = 0 "
                    + " and upload_count < 10 "
                    + " and type != 4 "
                    + " order by id limit 100";

            Cursor query = db.rawQuery(sql, null);
            while (query.moveToNext()) {
                readLogRow(query, models);
            }
            query.close();

            String sqlDuration = "select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system "
                    + " from log where upload_status = 0 "
                    + " and upload_count < 10 "
                    + " and type == 4 "
                    + " order by id limit 100";

            Cursor durationQuery = db.rawQuery(sqlDuration, null);
            // Example: pending duration rows with ids 5, 9 and 12 give positions 0 and 1, so 5 and
            // 9 are added and 12 is held back; a single row adds nothing.
            int durationCount = durationQuery.getCount();
            // the newest duration row is still open, so it is left out
            if (durationCount > 1) {
                for (int i = 0; i < durationCount - 1; i++) {
                    durationQuery.moveToPosition(i);
                    readLogRow(durationQuery, models);
                }
            }
            durationQuery.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            DatabaseUtil.close(db);
        }
        return models;
    }

    /**
     * Copies the cursor row into ContentValues and maps each column onto a LogModel appended to
     * result. pjson is kept as text and also parsed; an empty or unparsable value becomes an empty
     * JsonObject.
     */
    private void readLogRow(Cursor query, List<LogModel> result) {
        ContentValues values = new ContentValues(query.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(query, values);

        LogModel model = new LogModel();
        model.id = values.getAsLong("id");
        model.createTime = values.getAsLong("create_time");
        model.osVersion = values.getAsString("os_version");
        model.appVersion = values.getAsString("app_version");
        model.appChannel = values.getAsString("app_channel");
        model.netWork = values.getAsString("net_work");
        model.guid = values.getAsString("guid");

        Long uidLong = values.getAsLong("uid");
        // A NULL uid, stored when no uid source existed, becomes 0.
        model.uid = uidLong != null ? uidLong : 0;

        int type = values.getAsInteger("type");
        String pjson = values.getAsString("pjson");

        model.uploadStatus = values.getAsInteger("upload_status");
        model.uploadCount = values.getAsInteger("upload_count");
        model.newInstall = values.getAsInteger("new");
        model.newv = values.getAsInteger("new_version");
        model.cold = values.getAsInteger("cold");
        model.login = values.getAsInteger("login");
        model.sdkVersion = values.getAsString("sdk_version");

        String eventName = values.getAsString("event_name");
        model.netd = values.getAsString("net_system");

        model.pjson = pjson;
        if (TextUtils.isEmpty(pjson)) {
            model.p = new JsonObject();
        } else {
            try {
                JsonParser jsonParser = new JsonParser();
                model.p = jsonParser.parse(pjson);
            } catch (Exception e) {
                model.p = new JsonObject();
            }
        }

        // The numeric type chooses the event name; type 1 is never written in this class, and a
        // type outside 1 to 4 leaves eventName unset.
        switch (type) {
            case 1:
                model.eventName = "sys_newreg";
                break;
            case 2:
                model.eventName = "sys_startup";
                break;
            case 3:
                if (TextUtils.isEmpty(eventName)) {
                    // A custom event with an empty or NULL name gets this fixed name.
                    model.eventName = "analytics_sdk_default";
                } else {
                    model.eventName = eventName;
                }
                break;
            case 4:
                model.eventName = "sys_duration";
                break;
        }

        result.add(model);
    }
}
