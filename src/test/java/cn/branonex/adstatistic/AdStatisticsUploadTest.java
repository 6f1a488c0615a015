package cn.branonex.adstatistic;

import android.app.Application;

import cn.branonex.adstatistic.db.AdEventDbUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * An app-start event goes at once to the ad-stat server as gzipped JSON; a code 0 reply
 * clears the table and its slot ids replace the stored ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStatisticsUploadTest {

    @Test
    public void startEventIsUploadedAndReplyAppliesSlotIds() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        HttpServer server = start("{\"code\":0,\"data\":{\"pos\":{\"video\":11,\"splash\":22,\"popup\":33}}}", requests);
        try {
            Application app = RuntimeEnvironment.getApplication();

            AdStatistics.EventRecorder.INSTANCE.dispatchType("2");

            String request = requests.poll(10, TimeUnit.SECONDS);
            assertNotNull(request);
            assertTrue(request, request.startsWith("sign="));
            assertTrue(request, request.contains("\"type\":\"2\""));
            for (int i = 0; i < 50 && !"11".equals(AdStatistics.INSTANCE.getAdChannel()); i++) {
                Thread.sleep(100);
            }
            assertEquals("11", AdStatistics.INSTANCE.getAdChannel());
            assertEquals("22", AdStatistics.EventRecorder.INSTANCE.getAdVersion());
            assertEquals("33", AdStatistics.INSTANCE.getAdCode());
            assertEquals(0, AdEventDbUtils.getInstance(app).count());
        } finally {
            System.clearProperty("duobao.server");
            server.stop(0);
        }
    }

    /** Other types wait for ten rows; a reply with another code than 0 keeps them. */
    @Test
    public void showEventsGoAtTenRowsAndAFailedReplyKeepsThem() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        HttpServer server = start("{\"code\":1}", requests);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AdEventDbUtils db = AdEventDbUtils.getInstance(app);
            for (int i = 0; i < 9; i++) AdStatistics.EventRecorder.INSTANCE.recordEvent("3");
            for (int i = 0; i < 50 && db.count() < 9; i++) Thread.sleep(100);
            assertEquals(9, db.count());
            assertEquals(null, requests.poll(1, TimeUnit.SECONDS));

            AdStatistics.EventRecorder.INSTANCE.recordEvent("3");
            String batch = requests.poll(10, TimeUnit.SECONDS);
            assertNotNull(batch);
            assertEquals(10, batch.split("\"type\":\"3\"", -1).length - 1);
            Thread.sleep(500);
            assertEquals(10, db.count());
        } finally {
            System.clearProperty("duobao.server");
            server.stop(0);
        }
    }

    /** Events stored while an upload runs start no second one, and stay stored when it succeeds. */
    @Test
    public void eventsStoredDuringAnUploadWaitForTheNext() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        CountDownLatch replied = new CountDownLatch(1);
        HttpServer server = start("{\"code\":0}", requests, replied);
        AdEventDbUtils db = AdEventDbUtils.getInstance(RuntimeEnvironment.getApplication());
        try {
            int sent = db.count() + 1;
            AdStatistics.EventRecorder.INSTANCE.dispatchType("2");
            assertNotNull(requests.poll(10, TimeUnit.SECONDS));
            for (int i = 0; i < 10; i++) AdStatistics.EventRecorder.INSTANCE.recordEvent("3");
            for (int i = 0; i < 50 && db.count() < sent + 10; i++) Thread.sleep(100);
            assertEquals(null, requests.poll(1, TimeUnit.SECONDS));

            replied.countDown();
            for (int i = 0; i < 50 && db.count() > 10; i++) Thread.sleep(100);
            Thread.sleep(300);
            assertEquals(10, db.count());
        } finally {
            db.getWritableDatabase().delete("ad_event", null, null);
            System.clearProperty("duobao.server");
            server.stop(0);
        }
    }

    private static HttpServer start(String reply, BlockingQueue<String> requests) throws java.io.IOException {
        return start(reply, requests, new CountDownLatch(0));
    }

    /** An ad-stat server that answers every upload with the reply once replied is open; the app's statistics are pointed at it. */
    private static HttpServer start(String reply, BlockingQueue<String> requests, CountDownLatch replied) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/track/event", exchange -> {
            requests.add(exchange.getRequestURI().getQuery() + " " + gunzip(exchange.getRequestBody()));
            try {
                replied.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("duobao.server", "http://127.0.0.1:" + server.getAddress().getPort());
        AdStatistic.INSTANCE.init(new AdStatisticConfig(RuntimeEnvironment.getApplication(),
                new AdStatisticConfig.AdDefaultModel("1", "2", "3"), "test", null, null, null,
                "key", "1.0", "app", null));
        return server;
    }

    /** The text of a gzip request body, as the upload servers read it. */
    public static String gunzip(InputStream in) throws java.io.IOException {
        GZIPInputStream gzip = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = gzip.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
