package com.tormeren.duobao.app;

import java.io.File;

/**
 * The host's part (robolectric.properties names this class): a device gives every app a native
 * library directory, which Fresco's SoLoader reads in CustomApplication.onCreate; Robolectric gives
 * none, so one is made here before the app's own onCreate runs. The app's servers are the local
 * server (stubs/server), started first, so no test or run reaches a host that the code names.
 * A phone also publishes its network-statistics service (NetworkStatsManager), which Robolectric
 * does not: PhoneTrafficCounters stands for it. Each test's app is a new process on a phone, so
 * Glide's singletons, kept from an earlier test with its removed cache directory, go.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        // Bugly's crash reports go to the local server too.
        com.tencent.bugly.crashreport.CrashReport.setServerUrl(stubs.server.LocalServer.start() + "/bugly");
        File lib = new File(getFilesDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getPath();
        com.tormeren.duobao.ui.tool.PhoneTrafficCounters.install(this);
        try {
            forget(com.bumptech.glide.Glide.class, null, "glide", null);
            forget(com.bumptech.glide.manager.RequestManagerRetriever.class, com.bumptech.glide.manager.RequestManagerRetriever.get(), "applicationManager", null);
            forget(com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class, null, "wrapper", null);
            forget(com.bumptech.glide.request.target.ViewTarget.class, null, "tagId", null); // the app's Glide module sets it anew
            forget(com.bumptech.glide.request.target.ViewTarget.class, null, "isTagUsedAtLeastOnce", false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void forget(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
