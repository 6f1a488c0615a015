/*
 * Routes ad load requests by strategy: ids are served from AdDataCache on the caller's thread,
 * sent to an AdLoadTask run on AdExecutor, or split so only cache misses go to the network.
 * Container loads are grouped per AdContainer so cancel can detach every callback of one
 * container, while loadWithCheck loads are keyed by callback so a new request replaces the
 * previous record. Each task ends by calling a completion function that drops it from its map.
 */
package com.dratetia.support.ad.load

import com.dratetia.support.ad.AdManager
import com.dratetia.support.ad.data.AdData
import com.dratetia.support.ad.data.AdDataCache
import com.dratetia.support.ad.utils.AdExecutor
import com.dratetia.support.ad.view.AdContainer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object AdLoadManager {
    /**
     * 广告的所有的异步加载任务，容器级管理
     */
    private val tasksByContainer = ConcurrentHashMap<AdContainer, MutableList<AdLoadTask>>()

    /**
     * 外部管理
     */
    private val tasksByKey = ConcurrentHashMap<AdLoadCallback, AdLoadTask>()

    /**
     * Tasks are not stopped; with a null observer their posted result reaches no one, and their
     * later removeTask finds no list.
     */
    fun cancel(adContainer: AdContainer) {
        if (tasksByContainer.containsKey(adContainer)) {
            tasksByContainer[adContainer]?.forEach {
                it.clearObserver()
            }
        }
        tasksByContainer.remove(adContainer)
    }

    private fun removeExternalTask(task: AdLoadTask) {
        // The two-argument remove deletes the entry only if it still maps to this task, so a
        // replaced task finishing late keeps the newer mapping; a task whose observer is null
        // removes nothing.
        task.observer?.let { tasksByKey.remove(it, task) }
    }

    private fun removeTask(task: AdLoadTask) {
        tasksByContainer.values.forEach { list ->
            list.remove(task)
        }
    }

    fun load(
        ids: Array<String>,
        strategy: AdLoadStrategy,
        cache: Boolean,
        network: Boolean,
        adContainer: AdContainer,
        observer: AdLoadCallback,
    ) {
        when (strategy) {
            AdLoadStrategy.CacheOnly -> loadFromCache(ids, observer)
            AdLoadStrategy.NetworkOnly -> enqueueContainerTask(ids, cache, network, adContainer, observer)
            AdLoadStrategy.CacheThenNetwork -> loadNetworkAfterCache(ids, cache, network, adContainer, observer)
        }
    }

    fun loadWithCheck(
        ids: Array<String>,
        strategy: AdLoadStrategy,
        network: Boolean,
        observer: AdLoadCallback,
    ) {
        // With checking enabled, a request with network false never loads and the callback only
        // gets onLoadStart.
        if (AdManager.config.enabledCheck() && !network) {
            observer.onLoadStart()
            return
        }
        when (strategy) {
            AdLoadStrategy.CacheOnly -> loadFromCache(ids, observer)
            // Requests from this path always pass cache as false to the task.
            AdLoadStrategy.NetworkOnly -> replaceExternalTask(ids, observer, false, network)
            AdLoadStrategy.CacheThenNetwork -> loadExternal(ids, observer, false, network)
        }

    }

    private fun loadFromCache(ids: Array<String>, observer: AdLoadCallback) {
        val misses = arrayListOf<String>()
        val result = arrayListOf<AdData>()
        for (id in ids) {
            val adData = AdDataCache.getAd(id)
            if (adData != null) {
                result.add(adData)
            } else {
                misses.add(id)
            }
        }
        // Both callbacks can fire: for ids [a, b] with only a cached, onLoadSuccess gets a's data,
        // then onLoadFailed gets [b]; empty ids fire neither.
        if (result.isNotEmpty()) {
            observer.onLoadSuccess(result)
        }
        if (misses.isNotEmpty()) {
            observer.onLoadFailed(misses.toTypedArray(), "not hit cache", null)
        }
    }

    /**
     * 都会先先查本地缓存，然后再查网络
     */
    private fun loadNetworkAfterCache(
        ids: Array<String>,
        cache: Boolean,
        network: Boolean,
        adContainer: AdContainer,
        observer: AdLoadCallback,
    ) {
        // 抽取已有缓存的广告
        val misses = arrayListOf<String>()
        val result = arrayListOf<AdData>()
        for (id in ids) {
            val adData = AdDataCache.getAd(id)
            if (adData != null) {
                result.add(adData)
            } else {
                misses.add(id)
            }
        }
        if (result.isNotEmpty()) {
            // Hits reach the observer synchronously, before any network result.
            observer.onLoadSuccess(result)
        }
        // 从网络拉取
        if (misses.isNotEmpty()) {
            // Only the misses are requested, so a cached id is not fetched again.
            enqueueContainerTask(misses.toTypedArray(), cache, network, adContainer, observer)
        }
    }

    /**
     * 都会先先查本地缓存，然后再查网络
     */
    private fun loadExternal(
        ids: Array<String>,
        observer: AdLoadCallback,
        cache: Boolean,
        network: Boolean,
    ) {
        // 抽取已有缓存的广告
        val misses = arrayListOf<String>()
        val result = arrayListOf<AdData>()
        for (id in ids) {
            val adData = AdDataCache.getAd(id)
            if (adData != null) {
                result.add(adData)
            } else {
                misses.add(id)
            }
        }
        if (result.isNotEmpty()) {
            observer.onLoadSuccess(result)
        }
        // 从网络拉取
        if (misses.isNotEmpty()) {
            // Same split as loadNetworkAfterCache, but the fetch replaces this callback's previous
            // external task instead of joining a container.
            replaceExternalTask(misses.toTypedArray(), observer, cache, network)
        }
    }

    private fun enqueueContainerTask(
        ids: Array<String>,
        cache: Boolean,
        network: Boolean,
        adContainer: AdContainer,
        observer: AdLoadCallback,
    ) {
        val task = AdLoadTask(ids, cache, network, observer, this::removeTask)
        if (tasksByContainer.containsKey(adContainer)) {
            val list = tasksByContainer[adContainer]
            list?.add(task)
        } else {
            tasksByContainer[adContainer] = CopyOnWriteArrayList(listOf(task))
        }
        AdExecutor.execute(task)
    }

    private fun replaceExternalTask(
        ids: Array<String>,
        observer: AdLoadCallback,
        cache: Boolean,
        network: Boolean,
    ) {
        val task = AdLoadTask(ids, cache, network, observer, this::removeExternalTask)
        val oldTask = tasksByKey[observer]
        if (oldTask != null) {
            // Only the map entry is dropped; the old task keeps running.
            removeExternalTask(oldTask)
        }
        tasksByKey[observer] = task
        AdExecutor.execute(task)
    }
}
