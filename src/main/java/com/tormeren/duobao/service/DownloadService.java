/*
 * Downloads files from URLs in the background and shows each download as a notification.
 * onStartCommand either queues a new URL in pendingUrls and runs a DownloadTask on AsyncTask's
 * thread pool, or cancels a URL in DownloadManager, removes its notification and stops the service
 * when nothing is left pending. Tapping a task's progress notification sends that cancel request
 * back to the service. On success the file is offered to a viewer when isZipFile accepts it. Both
 * paths use the URL's hashCode as the notification id.
 */
package com.tormeren.duobao.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.tormeren.duobao.R;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.compat.file.FileShareHelper;
import com.dratetia.support.compat.notification.NotificationChannelHelper;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.callback.DownloadCallback;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class DownloadService extends Service {
  private NotificationManager notificationManager;
  /**
   * URLs that are queued and not yet finished, failed or cancelled; the service stops when this
   * becomes empty. Each Vector call is synchronized.
   */
  private Vector<String> pendingUrls = new Vector();
  private Context appContext;
  /**
   * Last URL received in a start request; a cancel intent without extra_url cancels this one.
   */
  private String currentUrl;

  private static byte[] ZIP_LOCAL_SIG = new byte[]{80, 75, 3, 4};
  private static byte[] ZIP_END_SIG = new byte[]{80, 75, 5, 6};

  public void onCreate() {
    super.onCreate();
    this.notificationManager =
            (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    this.appContext = this.getApplicationContext();
  }

  /**
   * A URL already in pendingUrls only shows a toast, so a repeated request never starts a second
   * task. A null intent does nothing.
   */
  public int onStartCommand(Intent intent, int flags, int startId) {
    NetworkUtils.isNetworkAvailable(this);
    if (intent != null) {
      boolean needCancel = intent.getBooleanExtra("extra_cancel", false);
      String url = intent.getStringExtra("extra_url");
      String title = intent.getStringExtra("extra_title");
      if (!needCancel && !TextUtils.isEmpty(url)) {
        this.currentUrl = url;
        if (this.pendingUrls.contains(url)) {
          Toast.makeText(this, R.string.downloading, Toast.LENGTH_LONG).show();
          return super.onStartCommand(intent, flags, startId);
        }

        this.pendingUrls.add(url);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new DownloadService.DownloadTask().configure(url, title));
      }

      // Cancellation uses url.hashCode() as the notification id, the same id DownloadTask uses, so
      // the matching notification disappears.
      String cancelUrl = TextUtils.isEmpty(url) ? this.currentUrl : url;
      if (needCancel && !TextUtils.isEmpty(cancelUrl)) {
        DownloadManager.getInstance().cancelUrl(cancelUrl);
        this.pendingUrls.remove(cancelUrl);
        this.notificationManager.cancel(cancelUrl.hashCode());
        if (this.pendingUrls.isEmpty()) {
          this.stopSelf();
        }
      }
    }

    return super.onStartCommand(intent, flags, startId);
  }

  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Returns true only when the file has at least four bytes that equal one of the two signature
   * fields. Null, a directory, a short file and any read error, including a missing file, give
   * false; an error on close is ignored.
   */
  public static boolean isZipFile(File f) {
    if (f == null) {
      return false;
    } else if (f.isDirectory()) {
      return false;
    } else {
      boolean isZip = false;
      InputStream fin = null;

      try {
        fin = new FileInputStream(f);
        byte[] buffer = new byte[4];
        int len = fin.read(buffer, 0, 4);
        if (len == 4) {
          isZip = Arrays.equals(ZIP_LOCAL_SIG, buffer) || Arrays.equals(ZIP_END_SIG, buffer);
        }
      } catch (IOException readError) {
        readError.printStackTrace();
      } finally {
        try {
          if (fin != null) {
            fin.close();
          }
        } catch (IOException closeError) {
          ;
        }

      }

      return isZip;
    }
  }


  /**
   * configure must be called before run, because run reads url, title and notificationId. The
   * Builder made in run is shared with the callbacks, so each update keeps the icons and texts set
   * at the start.
   */
  private class DownloadTask implements Runnable {


    private String url;
    private String title;
    /**
     * Starting at -1, the first refresh comes once progress reaches 2%, since 2 - (-1) = 3 > 2.
     */
    private int lastProgress = -1;
    private int notificationId;


    public Runnable configure(String url, String title) {
      this.url = url;
      this.title = title;
      this.notificationId = url.hashCode();
      return this;
    }

    public void run() {
      final NotificationCompat.Builder builder = new NotificationCompat.Builder(DownloadService.this.appContext, NotificationChannelHelper.INSTANCE.ensureDownloadChannel(DownloadService.this.appContext));
      builder.setLargeIcon(BitmapFactory.decodeResource(DownloadService.this.getResources(), R.drawable.icon_no_order));
      builder.setOngoing(true).setAutoCancel(false).setSmallIcon(R.drawable.umeng_push_notification_default_small_icon).setTicker(DownloadService.this.getString(R.string.start_download)).setContentTitle(DownloadService.this.getString(R.string.download_default_title) + "(点击取消)");
      if (!TextUtils.isEmpty(this.title)) {
        builder.setContentText(this.title);
      }

      // Tapping the running notification restarts this service with extra_cancel and this URL. The
      // request code is notificationId, so each URL keeps its own PendingIntent.
      Intent intent = new Intent(DownloadService.this.appContext, DownloadService.class);
      intent.putExtra("extra_cancel", true);
      intent.putExtra("extra_url", this.url);
      builder.setContentIntent(PendingIntent.getService(DownloadService.this.appContext, this.notificationId, intent, 134217728 | 67108864));
      builder.setProgress(100, 0, true);
      DownloadService.this.startForeground(this.notificationId, builder.build());
      DownloadService.this.notificationManager.notify(this.notificationId, builder.build());
      DownloadManager.getInstance().downloadUrl(this.url, new DownloadCallback() {
        public void onSuccess(DownloadInfo downloadInfo, File destFile) {
          // The file is opened automatically only when it begins with a zip signature and an
          // activity resolves the intent; either way, tapping the finished notification opens it.
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.addFlags(268435456);
          FileShareHelper.INSTANCE.attachFileToIntent(DownloadService.this.appContext, destFile, intent, "application/vnd.android.package-archive", false);
          intent.putExtra("return-data", false);
          if (DownloadService.isZipFile(destFile) && intent.resolveActivity(DownloadService.this.getPackageManager()) != null) {
            DownloadService.this.startActivity(intent);
          }

          PendingIntent pendingIntent = PendingIntent.getActivity(DownloadService.this.appContext, 0, intent, 134217728 | 67108864);
          builder.setProgress(100, 100, false);
          builder.setContentTitle("下载完成");
          // No longer ongoing, so the user can dismiss it.
          builder.setOngoing(false);
          builder.setContentIntent(pendingIntent);
          DownloadService.this.notificationManager.notify(DownloadTask.this.notificationId, builder.build());
          // Same cleanup as onFailure: without it pendingUrls never empties and the service keeps
          // running.
          DownloadService.this.pendingUrls.remove(DownloadTask.this.url);
          if (DownloadService.this.pendingUrls.isEmpty()) {
            DownloadService.this.stopSelf();
          }

        }

        // Nothing retries here; the user must request the URL again.
        public void onFailure(DownloadInfo info, DownloadException e) {
          builder.setContentTitle("下载失败, 请重试");
          builder.setOngoing(false);
          builder.setAutoCancel(true);
          builder.setProgress(100, 0, true);
          DownloadService.this.notificationManager.notify(DownloadTask.this.notificationId, builder.build());
          DownloadService.this.pendingUrls.remove(DownloadTask.this.url);
          if (DownloadService.this.pendingUrls.isEmpty()) {
            DownloadService.this.stopSelf();
          }

        }

        public void onProgress(DownloadInfo info, long progress, long max) {
          // Example: 30 of 200 gives 3000 / 200 = 15. A max of 0 is divided as 1, which avoids
          // division by zero.
          int progresspercent = (int) (progress * 100L / (max == 0L ? 1L : max));
          builder.setProgress(100, progresspercent, false);
          // Only refresh the notification on steps of more than 2% or at completion
          if (progresspercent - DownloadTask.this.lastProgress > 2 || progresspercent >= 100) {
            DownloadService.this.notificationManager.notify(DownloadTask.this.notificationId, builder.build());
            DownloadTask.this.lastProgress = progresspercent;
          }

        }
      });
    }
  }
}
