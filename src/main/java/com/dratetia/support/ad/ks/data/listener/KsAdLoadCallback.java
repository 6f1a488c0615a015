/*
 * Generic load callback that returns the loaded ads of type T in a map keyed by String.
 */
package com.dratetia.support.ad.ks.data.listener;

import java.util.Map;

public interface KsAdLoadCallback<T> {
    void onAdLoaded(Map<String, ? extends T> loadedAdMap);
}
