/*
 * Downloads one URL over HTTP into the save directory under a hashed name, resuming a partial
 * ".tmp" file with Range requests. start first checks for an already finished file, then follows
 * redirects, appends the body to the temp file, reports progress and renames the temp file once
 * its length matches the expected total. pause and cancel only set volatile flags that start and
 * followRedirects poll between steps. A stopped task returns without error and keeps its temp file
 * for a later resumption.
 */
package com.dratetia.support.download.task;

import android.text.TextUtils;

import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.log.IoUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public final class HttpDownloadTask implements Downloader {
    private DownloadInfo info;
    /**
     * Volatile so a pause() or cancel() from another thread is seen by the running loop; the flags
     * are never reset.
     */
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;


    @Override
    public Downloader newTask() {
        // A stopped task stays stopped, so resuming needs this fresh instance.
        return new HttpDownloadTask();
    }

    @Override
    public void start(DownloadInfo info, DownloadConfig config, ProgressListener listener) throws DownloadException {

        this.info = info;
        BufferedInputStream inputStream = null;
        RandomAccessFile raf = null;
        try {
            if (paused) return;
            if (cancelled) return;
            //确保下载路径合法
            if (!config.getTaskStore().createDirectory(info.getSavePath())) {
                throw new IllegalArgumentException("savePath is invalid");
            }
            // The same URL always maps to the same name, which is what lets a later run find its
            // temp file.
            String hashName = config.getFileNameGenerator().hash(info.getUrl());
            File file = new File(info.getSavePath(), hashName);

            /*文件已存在*/
            if (file.exists() && file.isFile()) {
                // A total of 0 means not yet known; a request from offset 0 supplies
                // Content-Length, and -1 from it counts as complete with the default checker.
                if (info.getTotalLength() == 0) {
                    HttpURLConnection connection = HttpRequests.openRangeConnection(info.getUrl(), 0);
                    connection = followRedirects(connection, 0L);
                    info.setTotalLength(connection.getContentLength());
                    connection.disconnect();
                }
                if (config.getTaskStore().isComplete(file, info)) {
                    return;
                }
                // A finished file whose length does not match is discarded and downloaded again.
                file.delete();
            }

            if (paused) return;
            if (cancelled) return;

            File tempFile = new File(info.getSavePath(), hashName + ".tmp");
            /*文件已经下载了一部分*/
            HttpURLConnection connection = HttpRequests.openRangeConnection(info.getUrl(), tempFile.length());
            connection = followRedirects(connection, tempFile.length());

            // 416 means the requested start lies past the end, so the temp file already holds
            // everything and is promoted as is.
            if (connection.getResponseCode() == 416) {
                info.setTotalLength(tempFile.length());
                tempFile.renameTo(new File(info.getSavePath(), hashName));
                return;
            }
            // Any other status of 400 or above fails with error code 12.
            if (connection.getResponseCode() / 100 > 3) {
                DownloadException e = new DownloadException("request failed with respond code " + connection.getResponseCode());
                e.setErrorCode(12);
                throw e;
            }

            // Without byte-range support the server sends the whole body, so stored bytes are
            // dropped rather than appended to; later length reads then give 0.
            if (!TextUtils.equals(connection.getHeaderField("Accept-Ranges"), "bytes") && tempFile.exists()) {
                tempFile.delete();
            }

            long contentLength = connection.getContentLength();
            // A ranged response's Content-Length counts only the remaining bytes: 400 stored plus
            // 600 remaining gives 1000.
            info.setTotalLength(contentLength == -1 ? -1 : contentLength + tempFile.length());

            InputStream inStream = connection.getInputStream();
            if (paused) {
                IoUtils.close(inStream);
                return;
            }
            if (cancelled) {
                IoUtils.close(inStream);
                return;
            }
            if (connection.getResponseCode() / 100 > 3) {
                IoUtils.close(inStream);
                throw new DownloadException("request failed with respond code " + connection.getResponseCode(),
                        12);
            }
            if (connection.getResponseCode() == 416) {
                return;
            }
            // Only the remaining bytes are checked; an unknown length (-1) passes with the default
            // checker.
            if (!config.getTaskStore().hasEnoughSpace(tempFile, connection.getContentLength())) {
                IoUtils.close(inStream);
                throw new DownloadException("not enough free space", 11);
            }
            inputStream = new BufferedInputStream(inStream, 32768);

            // "rwd" writes content synchronously, so written bytes persist for resumption.
            raf = new RandomAccessFile(tempFile, "rwd");
            raf.seek(tempFile.length());
            byte[] buffer = new byte[32768];
            int len;
            // Starts at the stored bytes, so progress includes earlier runs.
            long total = tempFile.length();

            while ((len = inputStream.read(buffer)) != -1) {
                // Stopping here keeps the partial temp file; the finally block closes the streams.
                if (paused) return;
                if (cancelled) return;
                raf.write(buffer, 0, len);

                total += len;
                // No progress is reported while the total is unknown.
                if (info.getTotalLength() == -1) continue;
                if (listener != null) {
                    /*进度回调*/
                    listener.onProgress(info, total, info.getTotalLength());
                }
            }
            if (config.getTaskStore().isComplete(tempFile, info)) {
                tempFile.renameTo(new File(info.getSavePath(), hashName));
            } else {
                tempFile.delete();
                // An incomplete temp file is deleted, so the next start begins from zero.
                throw new DownloadException("the download file is incomplete", 9);
            }

        } catch (DownloadException e) {
            // Rethrown unchanged to keep its code; other IO failures become 14, anything else
            // (including the invalid save path) 15.
            throw e;
        } catch (IOException e) {
            throw new DownloadException("IOException", 14);
        } catch (Exception e) {
            throw new DownloadException("other exception", 15);
        } finally {
            // Runs on every path, including the early returns.
            IoUtils.close(inputStream);
            IoUtils.close(raf);
        }
    }

    /**
     * Each hop reopens the Location URL with the same offset, so the range survives redirects. It
     * returns early when paused or cancelled, possibly with a 3xx connection.
     */
    private HttpURLConnection followRedirects(HttpURLConnection conn, long offset) throws Exception {
        int redirectCount = 0;
        while (conn.getResponseCode() / 100 == 3 && redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            conn = HttpRequests.openRangeConnection(location, offset);
            redirectCount++;
            if (paused) {
                return conn;
            }
            if (cancelled) {
                return conn;
            }
        }
        // Reaching five hops fails with code 10.
        if (redirectCount >= 5) {
            throw new DownloadException("redirect too many times(>= 5)", 10);
        }
        return conn;
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    @Override
    public void cancel() {
        this.cancelled = true;
    }
}
