/*
 * Saves images to the app cache directory and registers them with the media store, or hands a URL
 * to DownloadService for a background download. saveImage takes one of two paths: a base64 data
 * URL is decoded and written on the calling thread, while any other URL is fetched on a new
 * thread. Results are reported with toasts; in the network path they are posted through a weakly
 * held Handler, so nothing shows once that handler is gone.
 */
package com.tormeren.duobao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tormeren.duobao.service.DownloadService;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class ImageDownloader {

    public static void startDownload(Context context, String url, String title) {
        // A null context or empty URL is ignored silently.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        context.startService(intent);
    }

    public static void saveImage(final Context context, String url, final WeakReference<Handler> handlerWeakReference) {
        // Data URLs are handled inline on the caller's thread; anything else, including a data URL
        // with no comma, goes to the network branch.
        if (URLUtil.isDataUrl(url) && url.contains(",")) {
            try {
                String[] split = url.split(",");
                // Only an exact header-and-payload split with "base64" in the header is saved;
                // other data URLs fall through with no file and no toast.
                if (split.length == 2 && split[0].contains("base64")) {
                    byte[] imageData = Base64.decode(split[1], Base64.DEFAULT);

                    File downloadDir = StorageUtils.getCacheDir(context);
                    ByteArrayInputStream bis = new ByteArrayInputStream(imageData);
                    // The name comes from the current time in milliseconds and always ends in
                    // .jpg, whatever the decoded format is.
                    File imageFile = new File(downloadDir, System.currentTimeMillis() + ".jpg");
                    HttpUtils.writeToFile(imageFile, bis);
                    HttpUtils.closeQuietly(bis);
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), null);
                    AndroidUtils.notifyMediaScanner(context, Uri.fromFile(imageFile));
                    Toast.makeText(context, "图片已保存至" + downloadDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure in decoding, writing or media insertion ends here with the same "not
                // supported" toast.
                Toast.makeText(context, "暂不支持下载", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // A malformed URL throws here on the caller's thread and gets the "not supported"
                // toast below instead of a download failure.
                final URLConnection connection = new URL(url).openConnection();
                // Only the read timeout is set, at 30 seconds; the connect timeout stays at the
                // connection's default.
                connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));

                // The network read and file write run on a new thread, so the calling (often UI)
                // thread never blocks on I/O.
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            File downloadDir = StorageUtils.getCacheDir(context);
                            InputStream inputStream = connection.getInputStream();
                            File imageFile = new File(downloadDir, System.currentTimeMillis() + ".jpg");
                            // The finally block closes the stream even when writing fails; the
                            // exception still reaches the outer catch and shows the failure toast.
                            try {
                                HttpUtils.writeToFile(imageFile, inputStream);
                            } finally {
                                HttpUtils.closeQuietly(inputStream);
                            }
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), null);
                            AndroidUtils.notifyMediaScanner(context, Uri.fromFile(imageFile));
                            final String message = "图片已保存至" + downloadDir.getAbsolutePath();

                            // The handler is fetched again at the end; if it has been collected,
                            // the success message is dropped.
                            Handler handler = handlerWeakReference.get();
                            if (handler != null) {
                                // The toast is posted so it runs on the handler's thread rather
                                // than on this worker thread.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showMessage(context, message);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // As with success, a collected handler means the failure goes
                            // unreported.
                            Handler handler = handlerWeakReference.get();
                            if (handler != null) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        showFailure(context);
                                    }
                                });
                            }
                        }
                    }

                    private void showMessage(Context context, String message) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }

                    private void showFailure(Context context) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    }
                }.start();
            } catch (Exception e) {
                Toast.makeText(context, "暂不支持下载", Toast.LENGTH_LONG).show();
            }
        }
    }
}
