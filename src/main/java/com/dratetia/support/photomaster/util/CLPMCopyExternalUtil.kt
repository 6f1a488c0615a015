/*
 * Copies content URIs into the app's cache directory on a pool thread and returns the absolute
 * paths on the main thread. A CLPMDiskLruCache keyed by display name is shared across calls. Each
 * batch runs while holding its lock, so batches do not interleave.
 */
package com.dratetia.support.photomaster.util

import android.app.Application
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import java.io.File

object CLPMCopyExternalUtil {

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private lateinit var cache: CLPMDiskLruCache

    /**
     * Keeps only the last path segment of the provider's name, so "a/b.jpg" becomes "b.jpg". Empty
     * names, "." and ".." give null.
     */
    private fun fileNameOf(displayName: String): String? {
        val name = File(displayName).name
        return name.takeIf { it.isNotEmpty() && it != "." && it != ".." }
    }

    fun copy(application: Application, externalFiles: List<Uri>, onComplete: (files: ArrayList<String>) -> Unit) {
        // Built on the first call; its constructor indexes files already in the cache directory.
        if (!::cache.isInitialized) {
            cache = CLPMDiskLruCache(application)
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            synchronized(cache) {
                val results = ArrayList<String>()
                for (uri in externalFiles) {
                    val displayName = application.contentResolver.query(uri, null, null, null, null)?.use {
                        it.moveToFirst()
                        val displayNameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        it.getString(displayNameIndex)?.let { name -> fileNameOf(name) }
                    }
                    // URIs with no row or no usable name are skipped, so the result list can be
                    // shorter than the input and no longer lines up with it by index.
                    if (displayName == null) {
                        null
                    } else {
                        // Reuse the cached copy while its file still exists, otherwise copy the content again
                        cache[displayName]?.takeIf { file -> file.exists() }?.absolutePath
                                ?: run {
                                    val cacheFile = CLPMFileUtil.cacheFile(application, displayName)
                                    try {
                                        application.contentResolver.openInputStream(uri)?.use { inputStream ->
                                            cacheFile.outputStream().use { outputStream ->
                                                inputStream.copyTo(outputStream)
                                            }
                                        }
                                        // Recorded so later URIs with the same display name reuse
                                        // this file. The put can evict older entries, which
                                        // deletes their files.
                                        cache.put(displayName, cacheFile)
                                        cacheFile.absolutePath
                                    } catch (e: Exception) {
                                        // A failed copy drops only this URI, and the loop carries
                                        // on.
                                        null
                                    }
                                }
                    }?.let(results::add)
                }
                // Results are passed back on the main thread.
                handler.post {
                    onComplete(results)
                }
            }
        }
    }
}
