package com.tormeren.duobao.app;

import java.io.File;

/**
 * The host's part (robolectric.properties names this class): a device gives every app a native
 * library directory, which Fresco's SoLoader reads in CustomApplication.onCreate; Robolectric gives
 * none, so one is made here before the app's own onCreate runs.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        File lib = new File(getFilesDir(), "lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getPath();
        super.onCreate();
    }
}
