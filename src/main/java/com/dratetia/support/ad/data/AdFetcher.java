package com.dratetia.support.ad.data;

import androidx.annotation.WorkerThread;

import com.dratetia.support.ad.model.AdItem;

/**
 * Returns one ad per slot and blocks until it does, so callers must stay off the main thread.
 */
public interface AdFetcher {

    /**
     * 同步加载广告，需在子线程调用。
     *
     * @param adSlotId 广告位ID
     * @param adRequest 广告请求信息
     * @return 返回一个广告数据
     */
    @WorkerThread
    AdData fetchAd(String adSlotId, AdItem adRequest);
}
