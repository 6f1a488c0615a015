/*
 * Stores one row per HTTP request, with client network details and request timings, in the
 * requetStat table of the AnalyticsDbHelper database, and reads pending rows back as
 * RequestStatModel objects. saveRequestStat inserts the row and, when ten hours or more have
 * passed since the cleanup time held by UploadTimeStore, also deletes old rows in the same
 * transaction. loadPendingStats queries pending rows and readStatRow turns each one into a model.
 */
package cn.branonex.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cn.branonex.analytics.UploadTimeStore;
import cn.branonex.analytics.model.RequestStatModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RequestStatStore {

    /**
     * Ten hours, 36,000,000 ms, the least gap between cleanups of old rows.
     */
    private static final long CLEAN_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(10L);

    private Context appContext;
    public int insertCount;

    public RequestStatStore(Context context) {
        this.appContext = context;
    }

    /**
     * model.client_info and model.http must be non-null. The insert, the optional cleanup and the
     * insertCount step all sit in one transaction, and any exception is printed rather than
     * thrown.
     */
    public void saveRequestStat(RequestStatModel model) {
        if (appContext == null || model == null) return;

        RequestStatModel.HttpEntity http = model.http;
        SQLiteDatabase db = null;
        try {
            db = AnalyticsDbHelper.getInstance(appContext).getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("network_type", model.client_info.network_type);
            values.put("network_sub_type", model.client_info.network_sub_type);
            values.put("network_city_code", model.client_info.network_city_code);
            values.put("network_dns_ip", model.client_info.network_dns_ip);
            values.put("network_name", model.client_info.network_name);
            values.put("request_time", http.request_time);
            values.put("method", http.method);
            values.put("post_length", http.post_length);
            values.put("time", http.time);
            values.put("url", http.url);
            values.put("code", http.code);
            values.put("body_length", http.body_length);
            values.put("upload_status", 0);
            // insert_time is milliseconds since the epoch, unlike the second-based times in the
            // log table.
            values.put("insert_time", System.currentTimeMillis());
            db.insert("requetStat", null, values);

            long lastCleanTime = UploadTimeStore.readLastCleanTime(appContext);
            long now = System.currentTimeMillis();
            // Example: a last cleanup 9 hours ago gives 32,400,000 ms, below the interval, so no
            // delete runs; at 10 hours or more it does.
            if (now - lastCleanTime >= CLEAN_INTERVAL_MILLIS) {
                deleteExpiredStats(db);
            }

            // Counted only when no exception was thrown before this point.
            insertCount++;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.close(db);
        }
    }

    /**
     * Compares UTC calendar dates: when today is day D, rows inserted before day D-1 are removed
     * and rows from D-1 and D stay. It runs inside the transaction of saveRequestStat, so the
     * delete commits with the insert.
     */
    private void deleteExpiredStats(SQLiteDatabase db) {
        // insert_time is stored in milliseconds
        db.delete("requetStat", "date(insert_time / 1000,'unixepoch') < date('now','-1 day')", null);
        // Recording the time restarts the ten-hour window checked in saveRequestStat.
        UploadTimeStore.saveLastCleanTime(appContext, System.currentTimeMillis());
    }

    /**
     * Returns up to 100 rows with upload_status 0, oldest first; no method in this class changes
     * upload_status. An exception while reading stops the loop and returns the rows read so far.
     */
    public List<RequestStatModel> loadPendingStats() {
        String sql = "select * from requetStat where upload_status = 0 ORDER BY id ASC LIMIT 100 ";
        SQLiteDatabase db = AnalyticsDbHelper.getInstance(appContext).getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<RequestStatModel> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                RequestStatModel model = readStatRow(cursor);
                list.add(model);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Rebuilds the nested client_info and http entities from the column values; upload_status,
     * insert_time, json_parse and data_code are not copied.
     */
    private RequestStatModel readStatRow(Cursor query) {
        ContentValues values = new ContentValues(query.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(query, values);

        RequestStatModel model = new RequestStatModel();
        model.dbId = values.getAsLong("id");

        RequestStatModel.HttpEntity http = new RequestStatModel.HttpEntity();
        RequestStatModel.ClientInfoEntity clientInfo = new RequestStatModel.ClientInfoEntity();
        model.client_info = clientInfo;
        model.http = http;

        clientInfo.network_type = values.getAsString("network_type");
        clientInfo.network_sub_type = values.getAsString("network_sub_type");
        clientInfo.network_city_code = values.getAsString("network_city_code");
        clientInfo.network_dns_ip = values.getAsString("network_dns_ip");
        clientInfo.network_name = values.getAsString("network_name");

        http.request_time = values.getAsLong("request_time");
        http.method = values.getAsString("method");
        http.post_length = values.getAsLong("post_length");
        http.time = values.getAsLong("time");
        http.url = values.getAsString("url");
        http.code = values.getAsInteger("code");
        http.body_length = values.getAsLong("body_length");
        return model;
    }
}
