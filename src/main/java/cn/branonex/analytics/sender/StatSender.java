package cn.branonex.analytics.sender;

import android.text.TextUtils;

import cn.branonex.analytics.StatConfig;
import cn.branonex.analytics.model.LogModel;
import cn.branonex.analytics.storage.EventLogStore;

import com.dratetia.support.clutils.helper.HttpRequest;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Uploads the stored analytics rows (startups, events, closed durations) to the collector as
 * gzipped JSON. A reply with code 1 marks the batch uploaded; otherwise each row's upload count
 * goes up, and a row is dropped after ten tries.
 */
public class StatSender {

    private static final Gson gson = new Gson();

    /**
     * Sends one batch on the calling thread; does nothing without an initialized config.
     */
    public static synchronized void flush(StatConfig config) {
        if (config == null || config.eventStore == null) return;
        EventLogStore store = config.eventStore;
        store.resetEventCount();
        if (!NetworkUtils.isNetworkAvailable(config.appContext)) return;

        List<LogModel> models = store.loadUploadBatch();
        if (models == null || models.isEmpty()) return;
        boolean uploaded = false;
        try {
            byte[] data = gson.toJson(models).getBytes("utf-8");
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(data.length);
            GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(data);
            gzipOut.close();

            HttpRequest request = HttpRequest.post((CharSequence) "http://data.analytics.example/app/events/");
            request.readTimeout(30000);
            request.connectTimeout(30000);
            request.send(byteOut.toByteArray());
            String body = request.body();
            uploaded = !TextUtils.isEmpty(body) && new JSONObject(body).optInt("code", -1) == 1;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (uploaded) {
            store.markUploaded(models);
        } else {
            store.incrementUploadCount(models);
        }
    }

    /**
     * Starts the periodic flush while the app is in the foreground; the config's timer is
     * cancelled when it goes to the background.
     */
    public static void start(StatConfig config) {
        if (config != null && config.flushTimer == null) {
            config.startFlushTimer();
        }
    }
}
