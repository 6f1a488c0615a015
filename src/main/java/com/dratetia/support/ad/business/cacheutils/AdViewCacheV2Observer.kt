/*
 * Ties an AdViewCacheV2 to a lifecycle: once added as an observer, it destroys all cached views on
 * ON_DESTROY.
 */
package com.dratetia.support.ad.business.cacheutils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class AdViewCacheV2Observer(private val cache: AdViewCacheV2) : LifecycleObserver {



    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        cache.destroyAll()
    }

}
