/*
 * Keeps an LRU index of the files in the app's cache directory, seeded at construction from the
 * files already there. Entries are weighed in whole kilobytes, and any removed entry has its old
 * file deleted from disk.
 */
package com.dratetia.support.photomaster.util

import android.app.Application
import android.util.LruCache
import java.io.File
import java.io.FileFilter

// Maximum size in kilobytes; entries are weighed by their file size in KB
class CLPMDiskLruCache(private val application: Application) : LruCache<String, File>(51200) {
    init {
        CLPMFileUtil.cacheDir(application).listFiles(FileFilter {
            it.isFile
        })?.forEach {
            put(it.name, it)
        }
    }

    override fun sizeOf(key: String, value: File): Int {
        return fileSizeKb(key, value)
    }

    override fun entryRemoved(evicted: Boolean, key: String, oldValue: File, newValue: File?) {
        onEntryRemoved(evicted, key, oldValue, newValue)
    }

    protected fun fileSizeKb(key: String, value: File): Int {
        // Integer division gives files under 1024 bytes a weight of zero, so they never count
        // toward the limit.
        return (value.length() / 1024).toInt()
    }

    protected fun onEntryRemoved(evicted: Boolean, key: String, oldValue: File, newValue: File?) {
        oldValue.delete()
    }
}
