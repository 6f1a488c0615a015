/*
 * Makes sure the low-importance download notification channel exists and returns its ID, so
 * callers can build download notifications against it. Before Android O nothing is created and the
 * same ID is still returned.
 */
package com.dratetia.support.compat.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dratetia.support.compat.R

/**
 * 通知渠道助手
 */
object NotificationChannelHelper {

    const val CHANNEL_ID_DOWNLOAD = "DownloadChannel"

    /**
     * 确认下载通知渠道可用
     * @param context Context
     * @return 通知渠道ID
     */
    fun ensureDownloadChannel(context: Context): String {
        // 创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getNotificationManager(context)
            // 获取NotificationChannel
            if (notificationManager.getNotificationChannel(CHANNEL_ID_DOWNLOAD) == null) {
                val name =
                    context.getString(R.string.cls_notification_channel_download)
                // 创建通知渠道
                val notificationChannel =
                    NotificationChannel(
                        CHANNEL_ID_DOWNLOAD,
                        name,
                        NotificationManager.IMPORTANCE_LOW
                    )
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }

        // This ID is returned on every API level, so callers below O can pass it without checking
        // the version themselves.
        return CHANNEL_ID_DOWNLOAD
    }

    private fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
