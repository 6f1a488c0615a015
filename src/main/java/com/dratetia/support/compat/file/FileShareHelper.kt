package com.dratetia.support.compat.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 文件分享助手
 */
object FileShareHelper {

    /**
     * 获取可分享的文件Uri
     * @param context Context
     * @param file File
     * @return Uri
     */
    fun getFileUri(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.compat.rootFileProvider", file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * 设置文件信息以供Context之间共享文件
     * @param context Context
     * @param file File
     * @param intent Intent
     * @param type String
     * @param grantWrite Boolean
     */
    fun attachFileToIntent(
        context: Context,
        file: File,
        intent: Intent,
        type: String,
        grantWrite: Boolean = false
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getFileUri(context, file), type)
            // Content URIs need explicit grants: read always, write only on request.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (grantWrite) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        } else {
            // No grant flags here, because file URIs rely on file-system permissions.
            intent.setDataAndType(Uri.fromFile(file), type)
        }
    }
}
