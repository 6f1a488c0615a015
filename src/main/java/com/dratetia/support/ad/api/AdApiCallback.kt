package com.dratetia.support.ad.api

import com.dratetia.support.ad.model.AdItem

/** Result of fetching an ad description by URL, on the main thread. */
interface AdApiCallback {
    fun onSuccess(data: Map<String, AdItem?>)

    fun onFailure()
}
