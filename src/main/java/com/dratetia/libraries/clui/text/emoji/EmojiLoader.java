package com.dratetia.libraries.clui.text.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.clutils.utils.HashUtils;
import com.dratetia.support.clutils.utils.HttpUtils;
import com.dratetia.support.clutils.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the bundled emoji.zip into files/emoji/ and registers each file in
 * EmojiCache.loadedEmojis. Extraction is skipped when the asset's MD5 matches the one saved last
 * time.
 */
public class EmojiLoader {

    /**
     * 表情资源是否已解压就绪
     */
    public static boolean emojiReady = false;

    /**
     * Returns at once; the worker thread sets emojiReady to true on success and false on any
     * failure.
     */
    public static void loadEmojis(final Context context) {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream fileOutputStream = null;

                File emojiDir = new File(getEmojiDir(context));
                File emojiZipFile = new File(getEmojiDir(context), "emoji.zip");
                File emojiMd5File = new File(getEmojiDir(context), "emojimd5.txt");
                try {
                    inputStream = context.getAssets().open("emoji.zip");

                    // Marks the start so the stream can be rewound after hashing; the limit is the
                    // available byte count so the whole asset can be reread.
                    inputStream.mark(inputStream.available());
                    String emojiToZipMd5 = computeMd5(inputStream);

                    // 判断是否拷贝zip资源文件
                    String savedEmojiToZipMd5 = "";
                    if (emojiMd5File.exists()) {
                        try {
                            savedEmojiToZipMd5 = HttpUtils.readFile(emojiMd5File, "utf-8");
                        } catch (Throwable ignored) {
                        }

                        if (TextUtils.equals(emojiToZipMd5, savedEmojiToZipMd5)) {
                            // 已解压过，登记目录中已有的表情文件
                            emojiReady = true;
                            // Used only to visit each name; the filter returns false, so the
                            // returned array is empty and ignored.
                            emojiDir.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File file, String name) {
                                    if (name.startsWith("emoji_")) {
                                        EmojiCache.loadedEmojis.put(name, true);
                                    }
                                    return false;
                                }
                            });
                            return;
                        }
                    }

                    // 表明Md5值不一致，解压即可
                    inputStream.reset();
                    fileOutputStream = new FileOutputStream(emojiZipFile);
                    HttpUtils.copy(inputStream, fileOutputStream);
                    // The MD5 is saved only after unzipping returns, so a failed extraction is
                    // repeated on the next call.
                    unzipEmoji(emojiZipFile, emojiDir);

                    //保存新的Md5值
                    HttpUtils.writeFile(emojiMd5File, emojiToZipMd5);
                    emojiReady = true;
                } catch (Throwable e) {
                    LogUtils.logError(e);
                    emojiReady = false;
                } finally {
                    HttpUtils.closeQuietly(inputStream);
                    HttpUtils.closeQuietly(fileOutputStream);
                }
            }
        }.start();
    }

    /**
     * Reads the rest of the stream into memory and returns its hex MD5, or an empty string on
     * failure.
     */
    public static String computeMd5(InputStream inputStream) {
        try {
            byte[] b = HttpUtils.toByteArray(inputStream);
            return HashUtils.MD5.digestHex(b);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    /**
     * Returns the files/emoji/ path, creating the directory if missing.
     */
    public static String getEmojiDir(Context context) {
        String dir = context.getFilesDir().toString() + "/emoji/";
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return dir;
    }

    private static void unzipEmoji(File emojiZipFile, File destDir) throws IOException {
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        InputStream in;
        OutputStream out;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(emojiZipFile);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Drops the extension: "emoji_a.png" becomes "emoji_a". A name with no dot makes
                // substring throw, aborting extraction with an IOException.
                String name = entry.getName().substring(0, entry.getName().lastIndexOf("."));
                File destFile = new File(destDir, name);
                out = null;
                in = null;
                try {
                    // An existing file with the same MD5 as the entry is kept and only registered.
                    if (destFile.exists()) {
                        FileInputStream fis = new FileInputStream(destFile);
                        String md5_destZipFile = HashUtils.MD5.digestHex(fis);
                        String md5_emojiZipFile = HashUtils.MD5.digestHex(zipFile.getInputStream(entry));
                        if (TextUtils.equals(md5_destZipFile, md5_emojiZipFile)) {
                            // 文件未变，无需重新解压
                            EmojiCache.loadedEmojis.put(name, true);
                            continue;
                        }
                    }
                    out = new FileOutputStream(destFile);
                    in = zipFile.getInputStream(entry);
                    HttpUtils.copy(in, out);
                    EmojiCache.loadedEmojis.put(name, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Deletes the partly written file and aborts the remaining entries.
                    destFile.delete();
                    throw new IOException(e);
                } finally {
                    // Clean up
                    HttpUtils.closeQuietly(in);
                    HttpUtils.closeQuietly(out);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
