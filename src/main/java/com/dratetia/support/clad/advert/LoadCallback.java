package com.dratetia.support.clad.advert;

import androidx.annotation.RestrictTo;

/**
 * Called on the main thread by AdLoadTask. zoneId is the whole comma-separated string given to the
 * task, not a single zone.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LoadCallback {
    /**
     * @param zoneId 广告位ID
     * @param hasAd  是否有广告
     */
    void onLoaded(String zoneId, boolean hasAd);
}
