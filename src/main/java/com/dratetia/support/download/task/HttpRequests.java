/*
 * Opens HTTP connections with 5 s connect and 20 s read timeouts, asking for bytes from an offset
 * to the end.
 */
package com.dratetia.support.download.task;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequests {

    public static HttpURLConnection openRangeConnection(String url, long from) throws IOException {
        // Characters outside the listed set are escaped, keeping URL structure and existing
        // %-escapes intact.
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        // An offset of 0 requests the whole resource.
        conn.addRequestProperty("RANGE", "bytes=" + from + "-");

        return conn;
    }
}
