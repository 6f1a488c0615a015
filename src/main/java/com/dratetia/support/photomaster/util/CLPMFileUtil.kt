package com.dratetia.support.photomaster.util

import android.app.Application
import java.io.File

/**
 * Where picked and processed photos are kept: the app's cache directory "clpm".
 */
object CLPMFileUtil {

    @JvmStatic
    fun cacheDir(application: Application): File {
        val dir = File(application.cacheDir, "clpm")
        dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun cacheFile(application: Application, name: String): File = File(cacheDir(application), name)
}
