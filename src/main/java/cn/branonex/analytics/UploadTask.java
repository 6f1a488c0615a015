/*
 * Uploads all pending request metrics in one batch: it loads them, marks their rows as uploading,
 * gzips their JSON and posts it. On a success reply it deletes the rows; otherwise it sets them
 * back to pending. Any exception is logged and ends the run.
 */
package cn.branonex.analytics;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.branonex.analytics.model.RequestStatModel;
import cn.branonex.analytics.storage.AnalyticsDbHelper;

import com.dratetia.support.clutils.helper.HttpRequest;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * 统计数据上传
 */

class UploadTask implements Runnable {

    private StatConfig config;

    public UploadTask(StatConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // A null config or no network ends the run before the database is read.
            if (config == null) return;
            if (!NetworkUtils.isNetworkAvailable(config.appContext)) return;

            List<RequestStatModel> statModels = config.requestStatStore.loadPendingStats();
            // An empty list ends the run without touching any rows.
            if (statModels.isEmpty()) return;

            final StringBuilder sb = new StringBuilder();
            // Builds a comma-separated list of row IDs for every IN clause below; for example, IDs
            // 3, 7 and 9 give "3,7,9".
            for (int i = 0; i < statModels.size(); ++i) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(statModels.get(i).dbId);
            }
            String ids = sb.toString();
            String json = StatAgent.gson.toJson(statModels);

            ContentValues contentValues = new ContentValues();
            contentValues.put("upload_status", 1);
            SQLiteDatabase database = AnalyticsDbHelper.getInstance(config.appContext).getReadableDatabase();

            //mark records as uploading
            String updateSql = String.format("UPDATE requetStat SET upload_status = 1  WHERE id IN (%s);", ids);
            // Rows are set to status 1 before the network call and stay that way until the reply
            // decides their fate.
            database.execSQL(updateSql);

            //gzip data
            byte[] data = json.getBytes("utf-8");
            // The raw length is only the starting capacity; finish writes the gzip trailer before
            // toByteArray reads the compressed bytes.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(data.length);
            GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(data);
            gzipOut.flush();
            gzipOut.finish();
            gzipOut.close();
            data = byteOut.toByteArray();

            HttpRequest request = HttpRequest.post((CharSequence) "http://data.analytics.example/app/stats/");
            // Both the read and connect timeouts are 30 s.
            request.readTimeout(30000);
            request.connectTimeout(30000);
            request.send(data);
            String body = request.body();

            boolean uploadSuccessful = false;
            // Success needs a non-empty body that parses as JSON with code 1. A missing code
            // defaults to -1 and counts as failure, while a body that is not JSON throws into the
            // catch.
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.optInt("code", -1) == 1) {
                    uploadSuccessful = true;
                }
            }
            if (uploadSuccessful) {
                //delete upload records from db
                String deleteSql = String.format("DELETE FROM requetStat WHERE id IN (%s);", ids);
                database.execSQL(deleteSql);
            } else {
                // Failed rows go back to status 0, so a later run can send them again.
                updateSql = String.format("UPDATE requetStat SET upload_status = 0  WHERE id IN (%s);", ids);
                database.execSQL(updateSql);
            }

            byteOut.close();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
