package com.dratetia.support.clad;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.ad.AdConfig;
import com.dratetia.support.ad.AdManager;
import com.dratetia.support.config.RemoteConfig;

/**
 * The older supplier-ad SDK's view of the app: context, filter switch and location come from the
 * live ad library's config (AdManager.init), integer settings from the remote config.
 */
public class AdSdk {

    private static final AdSdk instance = new AdSdk();

    public static AdSdk getInstance() {
        return instance;
    }

    public Context getContext() {
        return AdManager.INSTANCE.getConfig().getContext();
    }

    /** The remote value of key as an int; 0 when it is unset or not a number. */
    public int getConfigInt(String key) {
        String value = RemoteConfig.getInstance().getString(key);
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isAdFilterEnabled() {
        return AdManager.INSTANCE.getConfig().adFilter();
    }

    public Location getLocation() {
        return new Location(AdManager.INSTANCE.getConfig());
    }

    /** The current location as the ad request sends it. */
    public static class Location {
        private final AdConfig config;

        Location(AdConfig config) {
            this.config = config;
        }

        public String getCityCode() {
            return config.getCityCode().invoke();
        }

        public String getLatitude() {
            return config.getLatitude().invoke();
        }

        public String getLongitude() {
            return config.getLongitude().invoke();
        }
    }
}
