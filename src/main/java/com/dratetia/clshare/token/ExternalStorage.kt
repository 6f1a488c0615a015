package com.dratetia.clshare.token

import android.os.Environment
import java.io.File

internal object ExternalStorage {
    /**
     * The external storage root; clshare keeps its share images under dratetia/clshare/ there.
     */
    @Suppress("DEPRECATION")
    fun getDirectory(): File = Environment.getExternalStorageDirectory()
}
