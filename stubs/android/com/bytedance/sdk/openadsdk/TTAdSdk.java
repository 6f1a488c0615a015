/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point: init with the app's config, then ask the manager for loaders. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
