/*
 * Chooses where AdLoadManager looks for ads: cache, network, or cache first.
 */
package com.dratetia.support.ad.load

sealed class AdLoadStrategy {
    object CacheOnly : AdLoadStrategy()

    object CacheThenNetwork : AdLoadStrategy()

    object NetworkOnly : AdLoadStrategy()
}
