package cn.branonex.analytics;

import android.app.Application;
import android.content.Context;

import cn.branonex.adstatistic.AdStatisticsUploadTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Events are stored in the "log" table and, at ten, uploaded as one gzipped batch.
 */
@RunWith(RobolectricTestRunner.class)
public class StatAgentUploadTest {

    @Test
    public void tenEventsAreUploadedAsOneBatch() throws Exception {
        BlockingQueue<String> batches = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/events/", exchange -> {
            batches.add(AdStatisticsUploadTest.gunzip(exchange.getRequestBody()));
            byte[] reply = "{\"code\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("duobao.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            StatAgent.init(app, new Provider());
            for (int i = 0; i < 10; i++) {
                StatAgent.onEvent(app, "tap_" + i);
            }

            String batch = batches.poll(10, TimeUnit.SECONDS);
            assertNotNull(batch);
            assertTrue(batch, batch.contains("\"eventName\":\"tap_0\"") && batch.contains("\"eventName\":\"tap_9\""));
        } finally {
            System.clearProperty("duobao.server");
            server.stop(0);
        }
    }

    private static class Provider implements StatAgent.DeviceInfoProvider {
        public String getDeviceId() { return "device"; }
        public String getDeviceId(Context context) { return "device"; }
        public String getAppVersion() { return "1.0"; }
        public String getAppVersion(Context context) { return "1.0"; }
        public String getAppKey() { return "key"; }
        public String getChannel() { return "test"; }
        public String getChannel(Context context) { return "test"; }
        public String getUid(Context context) { return "7"; }
        public String getCityCode() { return "110100"; }
        public String getLat() { return "39.9"; }
        public String getLng() { return "116.4"; }
    }
}
