package com.dratetia.clshare.token

import java.io.File

internal object FileUtils {
    fun exists(path: String): Boolean = File(path).exists()

    /**
     * Deletes a file, or a directory with everything in it.
     */
    fun delete(file: File): Boolean = file.deleteRecursively()
}
