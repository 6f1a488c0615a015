package com.dratetia.support.ad.utils

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Hears PACKAGE_ADDED and hands on the intent's data ("package:<name>"). */
class ApkInstallReceiver(private val onInstalled: (String?) -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        onInstalled(intent.dataString)
    }

    companion object {
        fun register(application: Application, onInstalled: (String?) -> Unit): ApkInstallReceiver {
            val receiver = ApkInstallReceiver(onInstalled)
            application.registerReceiver(receiver, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
                addDataScheme("package")
            })
            return receiver
        }
    }
}
