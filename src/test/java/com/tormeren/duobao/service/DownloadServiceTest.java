package com.tormeren.duobao.service;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.tormeren.duobao.PackageInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An APK is downloaded from the server and handed to the installer; a second start while it downloads says so. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static boolean done(NotificationManager notifications, String url) {
        android.app.Notification n = shadowOf(notifications).getNotification(url.hashCode());
        return n != null && "下载完成".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
    }

    @Test
    public void anApkIsDownloadedAndOfferedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("release", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[64 * 1024]);
        }
        String url = LocalServer.start() + "/download/2.0.0.apk";
        LocalServer.set("release.file", apk.getPath());
        PackageInstaller.install(app);

        Intent start = new Intent(app, DownloadService.class).putExtra("extra_url", url).putExtra("extra_title", "多宝");
        // a device starts it in the foreground only as a declared data-sync service
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
                app.getPackageManager().getServiceInfo(new ComponentName(app, DownloadService.class), 0).getForegroundServiceType());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        service.get().onStartCommand(start, 0, 2);
        assertEquals(app.getString(com.tormeren.duobao.R.string.downloading), ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 200 && !done(notifications, url); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the downloaded APK goes to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(PackageInstaller.APK, install.getType());
        LocalServer.set("release.file", "");
    }

    /** Two downloads at once: each ends on its own notification. */
    @Test
    public void twoDownloadsEachEndOnTheirOwnNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("release", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[64 * 1024]);
        LocalServer.set("release.file", apk.getPath());
        String first = LocalServer.start() + "/download/1.0.0.apk", second = LocalServer.start() + "/download/2.0.0.apk";
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("extra_url", first), 0, 1);
        service.onStartCommand(new Intent(app, DownloadService.class).putExtra("extra_url", second), 0, 2);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 200 && !(done(notifications, first) && done(notifications, second)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done(notifications, first) && done(notifications, second));
        LocalServer.set("release.file", "");
    }
}
