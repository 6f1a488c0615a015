package com.tormeren.duobao.app;

import java.io.File;

/**
 * The host's part (robolectric.properties names this class): a device gives every app a native
 * library directory, which Fresco's SoLoader reads in CustomApplication.onCreate; Robolectric gives
 * none, so one is made here before the app's own onCreate runs. The app's servers are the local
 * server (stubs/server), started first, so no test or run reaches a host that the code names.
 * A phone also publishes its network-statistics service (NetworkStatsManager), which Robolectric
 * does not: PhoneTrafficCounters stands for it.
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
        super.onCreate();
    }
}
