package com.tormeren.duobao.app;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: holds the process-wide context and the server environment.
 */
public class CustomApplication extends Application {

    /**
     * Server environment: 0 release, 1 pre-release, 2 test.
     */
    public static int envType = 0;

    private static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
