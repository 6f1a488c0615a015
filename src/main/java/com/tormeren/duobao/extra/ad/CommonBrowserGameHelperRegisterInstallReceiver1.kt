/*
 * A writable reference to the receiver property of the WebViewDownloader passed in, reporting that
 * class as owner. Reads return the stored BroadcastReceiver. Writes cast the value to a nullable
 * BroadcastReceiver first, so any other type throws ClassCastException.
 */
package com.tormeren.duobao.extra.ad

import android.content.BroadcastReceiver

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CommonBrowserGameHelperRegisterInstallReceiver1(
    downloader: WebViewDownloader,
) : MutablePropertyReference0(
    downloader
) {
    override fun get(): Any? {
        return (receiver as WebViewDownloader).receiver
    }

    override fun set(value: Any?) {
        (receiver as WebViewDownloader).receiver = value as BroadcastReceiver?
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(WebViewDownloader::class.java)
    }

    override val name: String
        get() = "receiver"

    override fun getSignature(): String {
        return "getReceiver()Landroid/content/BroadcastReceiver;"
    }
}
