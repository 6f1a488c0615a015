/*
 * Keeps a concurrent map from download info to an Object value, alongside the configuration given
 * at construction.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.entity.DownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadRegistry {

    private volatile Map<DownloadInfo, Object> tags = new ConcurrentHashMap<>();
    private DownloadConfig manager;

    DownloadRegistry(DownloadConfig config) {

        manager = config;
    }
}
