package com.tormeren.duobao.common.share.channel;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormeren.duobao.common.share.ShareHandler;
import com.tormeren.duobao.common.share.model.ShareModel;
import com.dratetia.libraries.clui.tips.Tips;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.HttpUtils;
import com.dratetia.support.clutils.utils.StorageUtils;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.callback.DownloadCallback;
import com.dratetia.support.download.entity.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存为图片
 */
public class ImageSaveChannel extends ShareHandler {

    private Context context;

    public ImageSaveChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareModel model) {
        if (model == null) {
            return;
        }
        // A null or empty image string ends the call with no message.
        if (TextUtils.isEmpty(model.getImg())) {
            return;
        }
        try {
            final String img = model.getImg();

            if (img.toLowerCase().endsWith(".gif")) { // gif 文件处理
                File gif = DownloadManager.getInstance().getCompletedFile(img);
                if (gif == null) {
                    Tips.show(context, "请先等待图片下载完成", 0);
                    return;//有可能还没有下载完成呢
                }
                File path = imageDir();
                // The gif copy keeps its extension, while the other routes always write ".jpg"
                // whatever the source format is.
                File tmp = new File(path, System.currentTimeMillis() + ".gif");
                copyFile(gif, tmp);

                Tips.show(context, "图片已成功保存至:" + tmp.getAbsolutePath());
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        tmp.getAbsolutePath(), tmp.getName(), null);
                // 最后通知图库更新
                AndroidUtils.scanMediaFile(context, Uri.fromFile(tmp));
            } else if (img.startsWith("http://") || img.startsWith("https://")) {
                // The download completes through the callback, so share returns before the image
                // is saved, and exceptions raised there are handled by the catch inside onSuccess,
                // not the outer one.
                DownloadManager.getInstance().downloadUrl(img, new DownloadCallback() {
                    @Override
                    public void onSuccess(DownloadInfo task, File file) {
                        File path = imageDir();
                        File tmp = new File(path, System.currentTimeMillis() + ".jpg");
                        try {
                            HttpUtils.copyFile(file, tmp);
                            Tips.show(context, "图片已成功保存至:" + tmp.getAbsolutePath());
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    tmp.getAbsolutePath(), tmp.getName(), null);
                            // 最后通知图库更新
                            AndroidUtils.scanMediaFile(context, Uri.fromFile(tmp));
                        } catch (Exception e) {
                            Tips.show(context, "图片保存失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(DownloadInfo task, DownloadException exception) {
                        Tips.show(context, "图片保存失败", Toast.LENGTH_SHORT);

                    }
                });
            } else {
                if (img.startsWith("file://")) {
                    String path = img.replaceAll("file://", "");
                    File dir = imageDir();
                    File tmp = new File(dir, System.currentTimeMillis() + ".jpg");
                    copyFile(new File(path), tmp);
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), tmp
                            .getAbsolutePath(), tmp.getName(), null);
                    // 最后通知图库更新
                    AndroidUtils.scanMediaFile(context, Uri.fromFile(tmp));
                } else {
                    // Any other string is treated as a plain file path; a missing file makes
                    // FileInputStream throw, which reaches the outer catch.
                    File dir = imageDir();
                    File tmp = new File(dir, System.currentTimeMillis() + ".jpg");
                    copyFile(new File(model.getImg()), tmp);
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), tmp
                            .getAbsolutePath(), tmp.getName(), null);
                    // 最后通知图库更新
                    AndroidUtils.scanMediaFile(context, Uri.fromFile(tmp));
                    Tips.show(context, "图片已成功保存至:" + tmp.getAbsolutePath(), Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "这个图片暂时不能保存", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Streams src into dst through a 1024-byte buffer until read returns -1, truncating dst if it
     * exists; the nested finally blocks close the output first and still close the input when
     * opening dst throws.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream inputStream = new FileInputStream(src);
        try {
            OutputStream outputStream = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    private File imageDir() {
        return StorageUtils.getImageDir(context);
    }


}
