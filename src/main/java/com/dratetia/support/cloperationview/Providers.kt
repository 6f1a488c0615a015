package com.dratetia.support.cloperationview

import android.content.Context

/**
 * Used when no provider class is set: a tap does nothing.
 */
object EmptyProvider : OperationProvider {
    override fun handleClick(context: Context, link: String?, id: String?) {}
}

/**
 * Used when the provider class set cannot be loaded: a tap opens the link as a deeplink.
 */
object FallbackProvider : OperationProvider {
    override fun handleClick(context: Context, link: String?, id: String?) {
        if (!link.isNullOrEmpty()) {
            DeepLinkHelper.open(context, link)
        }
    }
}
