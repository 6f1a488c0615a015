/* Stand-in for the Kuaishou ad and content SDK (com.kwad.sdk), which no registry serves: called members only; it serves plain placeholder content of its own and reports through the callbacks the app registers, on the main Looper. */
package com.kwad.sdk.api;

/** Entry point to the loaders. */
public final class KsAdSDK {
    static final int COLOR = 0xFFFF7A1A;
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
