/*
 * Keeps fetched ads per zone id in two static maps: a primary entry, which is the first ad that
 * arrived, and a secondary entry, which is the latest one. An entry is handed back only while its
 * request counter is below the configured error limit. AdLoadTask fills and counts entries, and
 * AdvertManager reads and removes them. Every method here locks the primaryCache monitor for both
 * maps.
 */
package com.dratetia.support.clad.advert;

import androidx.annotation.Nullable;

import com.dratetia.support.clad.AdSdk;
import com.dratetia.support.clad.model.AdInfo;

import java.util.HashMap;
import java.util.Map;

class AdCache {
    final static Map<String, AdInfo> primaryCache = new HashMap<>();
    final static Map<String, AdInfo> secondaryCache = new HashMap<>();

    /**
     * The first ad stored for a zone stays in primaryCache, and each later one overwrites
     * secondaryCache; for example, put A, B, C for one zone leaves A primary and C secondary.
     */
    protected static void put(String zoneId, AdInfo ad) {

        synchronized (primaryCache) {

            AdInfo adInfo = primaryCache.get(zoneId);

            if (adInfo == null) {
                primaryCache.put(zoneId, ad);
            } else {
                secondaryCache.put(zoneId, ad);
            }
        }
    }


    /**
     * 优先使用二级缓存
     * - 失败次数小于最大容忍次数时候，使用二级缓存
     * - 二级缓存不存在或加载失败次数大于最大容忍次数，使用一级缓存
     * - 一级缓存不存在或加载失败次数大于最大容忍次数，返回null
     */
    @Nullable
    protected static AdInfo get(String zoneId) {

        synchronized (primaryCache) {
            AdInfo adInfo = secondaryCache.get(zoneId);

            // The limit is reread from config on each call; with a limit of 3, a secondary entry
            // at 3 requests is skipped and the primary entry is tried instead.
            if (adInfo != null && adInfo.getReqTimes() < AdSdk.getInstance().getConfigInt("cl_msg_error_times")) {
                return adInfo;
            }

            AdInfo info = primaryCache.get(zoneId);

            if (info == null) {
                return null;
            } else if (info.getReqTimes() >= AdSdk.getInstance().getConfigInt("cl_msg_error_times")) {
                return null;
            } else {
                return info;
            }
        }
    }

    protected static void incrementReqTimes(String zoneId) {
        synchronized (primaryCache) {
            // Counts the same entry that get would return, so once the secondary entry reaches the
            // limit the primary starts being counted; the nested lock is reentrant on the same
            // monitor.
            AdInfo ad = get(zoneId);
            if (ad != null) {
                ad.setReqTimes(ad.getReqTimes() + 1);
            }
        }
    }

    protected static void removeCache(String[] zoneIds) {

        synchronized (primaryCache) {

            if (zoneIds != null) {

                for (String zoneId : zoneIds) {
                    AdInfo adInfo = primaryCache.get(zoneId);

                    if (adInfo != null) {
                        // Entries with imgType 1 survive removal in both maps, and a null array
                        // does nothing.
                        if (adInfo.getImgType() != 1) {
                            primaryCache.remove(zoneId);
                        }
                    }

                    AdInfo info = secondaryCache.get(zoneId);

                    if (info != null) {
                        if (info.getImgType() != 1) {
                            secondaryCache.remove(zoneId);
                        }
                    }
                }
            }
        }

    }

}
