package com.dratetia.support.webviewcache.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small disk LRU cache: each entry is valueCount files "key.i" in one directory, kept within
 * maxSize bytes by dropping the least recently used entries. The order survives restarts through
 * the files' modification times; a "version" file holding appVersion guards the layout.
 */
public final class DiskLruCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File version = new File(directory, "version");
        String expected = String.valueOf(appVersion);
        if (!expected.equals(readText(version))) {
            deleteContents(directory);
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        try (OutputStream out = new FileOutputStream(version)) {
            out.write(expected.getBytes("UTF-8"));
        }
        File[] files = directory.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
            } else if (name.endsWith(".0")) {
                String key = name.substring(0, name.length() - 2);
                long length = cache.entryLength(key);
                if (length >= 0) {
                    cache.entries.put(key, length);
                    cache.size += length;
                } else {
                    cache.delete(key);
                }
            }
        }
        return cache;
    }

    /**
     * The entry's values, or null when it is absent.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(file(key, i, false));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            remove(key);
            return null;
        }
        file(key, 0, false).setLastModified(System.currentTimeMillis());
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(key);
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Long length = entries.remove(key);
        if (length != null) {
            size -= length;
        }
        delete(key);
        return length != null;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
    }

    private synchronized void commit(Editor editor) throws IOException {
        checkNotClosed();
        for (int i = 0; i < valueCount; i++) {
            File tmp = file(editor.key, i, true);
            if (!tmp.exists()) {
                throw new IllegalStateException("value " + i + " of " + editor.key + " was not written");
            }
        }
        Long old = entries.remove(editor.key);
        if (old != null) {
            size -= old;
        }
        for (int i = 0; i < valueCount; i++) {
            file(editor.key, i, false).delete();
            if (!file(editor.key, i, true).renameTo(file(editor.key, i, false))) {
                delete(editor.key);
                throw new IOException("cannot store " + editor.key);
            }
        }
        long length = entryLength(editor.key);
        entries.put(editor.key, length);
        size += length;
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        List<String> evicted = new ArrayList<>();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            size -= eldest.getValue();
            evicted.add(eldest.getKey());
            it.remove();
        }
        for (String key : evicted) {
            delete(key);
        }
    }

    private long entryLength(String key) {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i, false);
            if (!f.isFile()) {
                return -1;
            }
            length += f.length();
        }
        return length;
    }

    private File file(String key, int index, boolean tmp) {
        return new File(directory, key + "." + index + (tmp ? ".tmp" : ""));
    }

    private void delete(String key) {
        for (int i = 0; i < valueCount; i++) {
            file(key, i, false).delete();
            file(key, i, true).delete();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static String readText(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static final class Snapshot {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(file(key, index, true));
        }

        public void commit() throws IOException {
            DiskLruCache.this.commit(this);
        }
    }
}
