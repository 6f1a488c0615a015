/*
 * Generic load callback that returns the loaded ads of type T in a map keyed by String.
 */
package com.dratetia.support.ad.pangolin.callback;

import java.util.Map;

public interface PangolinMapCallback<T> {
    void onAdLoaded(Map<String, ? extends T> loadedAdMap);
}
