/*
 * Offers two static helpers: one checks an ad action URL's acttype query parameter, and the other
 * hands a new ad fetch to the shared AdExecutor.
 */
package com.dratetia.support.ad.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.support.ad.api.AdApiCallback;
import com.dratetia.support.ad.api.AdDataFetcher;

public class AdUriUtils {

    public static boolean isActtypeMatch(String actUrl) {
        // getQueryParameter throws for opaque URIs such as a mailto: string, so actUrl must be
        // hierarchical.
        Uri uri = Uri.parse(actUrl);
        final String actType = uri.getQueryParameter("acttype");
        return TextUtils.equals(actType, "1") || TextUtils.equals(actType, "47");
    }

    /**
     * Returns nothing, so results can reach the caller only through the callback given to
     * AdDataFetcher.
     */
    public static void loadAd(String adUrl, AdApiCallback callback) {
        AdDataFetcher adDataFetcher = new AdDataFetcher(adUrl, callback);
        AdExecutor.INSTANCE.execute(adDataFetcher);
    }
}
