package com.dratetia.support.download;

import android.os.Looper;

import com.dratetia.support.download.assist.TaskState;
import com.dratetia.support.download.callback.DownloadCallback;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.hash.Md5NameHasher;
import com.dratetia.support.download.task.HttpDownloadTask;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A queued download from a local server, paused half-way and resumed with a Range request.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        final byte[] body = new byte[256 * 1024];
        new Random(7).nextBytes(body);
        final List<Integer> starts = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/app.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            starts.add(from);
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception closedByClient) {
                // the paused client hung up
            }
        });
        server.start();
        try {
            DownloadManager manager = DownloadManager.getInstance();
            manager.initialize(new DownloadConfig.Builder(RuntimeEnvironment.getApplication()).build());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            DownloadInfo info = new DownloadInfo(url, manager.getDownloadDir());
            final File[] done = new File[1];
            manager.download(info, new DownloadCallback() {
                @Override
                public void onSuccess(DownloadInfo task, File file) {
                    done[0] = file;
                }

                @Override
                public void onFailure(DownloadInfo task, DownloadException e) {
                    throw new AssertionError(e.getMessage());
                }
            });
            File partial = new File(manager.getDownloadDir(), new Md5NameHasher().hash(url) + ".tmp");
            await(() -> partial.length() > 0);
            manager.pause(info);
            await(() -> info.getState() == TaskState.PAUSED);
            long kept = partial.length();
            assertTrue(kept > 0 && kept < body.length);
            assertNull(done[0]);

            manager.download(info);
            await(() -> done[0] != null);
            assertArrayEquals(body, Files.readAllBytes(done[0].toPath()));
            assertTrue("resumed with a Range request", starts.size() == 2 && starts.get(1) > 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void partialFileResumesFromAServerThatSendsNoLength() throws Exception {
        final byte[] body = "0123456789abcdef".getBytes("UTF-8");
        File file = download("/app.apk", Arrays.copyOf(body, 8), exchange -> {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(206, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 8, body.length - 8);
            }
        });
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFileNameWithASpaceDownloads() throws Exception {
        final byte[] body = "apk".getBytes("UTF-8");
        File file = download("/my app.apk", new byte[0], exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/my app.apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    /** Downloads path from a local server, its temp file holding partial at the start. */
    private static File download(String path, byte[] partial, HttpHandler handler) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        try {
            DownloadConfig config = new DownloadConfig.Builder(RuntimeEnvironment.getApplication()).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            File file = new File(config.getDownloadDir(), new Md5NameHasher().hash(url));
            file.getParentFile().mkdirs();
            Files.write(new File(file.getPath() + ".tmp").toPath(), partial);
            new HttpDownloadTask().start(new DownloadInfo(url, config.getDownloadDir()), config, null);
            return file;
        } finally {
            server.stop(0);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
