/*
 * Acts as the single entry point of the ad code. init stores the config and registers an install
 * receiver whose callback reports pending install URLs. loadAds hands requests to AdLoadManager,
 * and getAdData reads results from AdDataCache. init must run before config is read, because the
 * lateinit property throws until it is set. resolvers starts with one AdDataParser, and
 * addResolver puts newer resolvers ahead of it.
 */
package com.dratetia.support.ad

import com.dratetia.support.ad.api.UrlPingTask
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdDataCache
import com.dratetia.support.ad.data.AdDataParser
import com.dratetia.support.ad.data.AdFetcher
import com.dratetia.support.ad.load.AdLoadCallback
import com.dratetia.support.ad.load.AdLoadManager
import com.dratetia.support.ad.load.AdLoadStrategy
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.utils.ApkInstallReceiver

object AdManager {

    private var installReceiver: ApkInstallReceiver? = null

    internal lateinit var config: AdConfig

    /**
     * Shared mutable list; inserting at index 0 means the latest added resolver comes first and
     * the default AdDataParser ends up last.
     */
    internal val resolvers = arrayListOf<AdFetcher>(AdDataParser())

    /**
     * Starts false; only code inside this module can change it.
     */
    var enabled = false
        internal set

    fun getConfig() = config

    fun isEnabled() = enabled

    fun getResolvers() = resolvers

    fun init(config: AdConfig) {
        this.config = config
        // A null or blank package name reaches reportInstallUrls, which then reports every pending
        // entry.
        this.installReceiver = ApkInstallReceiver.register(config.application) { packageName ->
            // 去掉 "package:" 前缀，其余原样传递
            reportInstallUrls(packageName?.let { if (it.startsWith("package:")) it.substring(8) else it })
        }
    }

    fun addResolver(resolver: AdFetcher) {
        // Duplicates, judged by equals, are ignored rather than moved to the front.
        if (!resolvers.contains(resolver)) {
            resolvers.add(0, resolver)
        }
    }

    fun getAdData(id: String): AdData? {
        return AdDataCache.getAd(id)
    }

    fun loadAds(
        ids: Array<String>,
        observer: AdLoadCallback,
        strategy: AdLoadStrategy = AdLoadStrategy.NetworkOnly,
        refresh: Boolean = false,
    ) {
        // By default it loads from the network only and does not force a refresh.
        AdLoadManager.loadWithCheck(ids, strategy, refresh, observer)
    }

    private fun reportInstallUrls(pkName: String?) {
        if (AdDefaults.downloadReports.urls().isNotEmpty()) {
            // An explicit iterator lets reported entries be dropped with iterator.remove() during
            // the same pass.
            val iterator = AdDefaults.downloadReports.urls().entries.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Without a package name, every entry is pinged and removed.
                if (pkName.isNullOrBlank()) {
                    item.value.installUrls.forEach {
                        // Each URL becomes its own task on AdExecutor, so this returns before the
                        // requests finish.
                        AdExecutor.execute(UrlPingTask(it))
                    }
                    iterator.remove()
                } else {
                    // Only the matching entry is reported and removed; the others stay for later
                    // installs.
                    if (item.value.packageName == pkName) {
                        item.value.installUrls.forEach {
                            AdExecutor.execute(UrlPingTask(it))
                        }
                        iterator.remove()
                    }
                }
            }
        }
    }


}
