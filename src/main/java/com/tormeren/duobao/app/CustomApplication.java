package com.tormeren.duobao.app;

import android.app.Application;
import android.content.Context;

import com.dratetia.support.cldata.CLData;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadManager;
import com.tormeren.duobao.api.interceptor.AuthInterceptor;
import com.tormeren.duobao.api.interceptor.LogoutInterceptor;
import com.tormeren.duobao.api.interceptor.RequestLogInterceptor;
import com.tormeren.duobao.api.interceptor.RequestStatInterceptor;
import com.tormeren.duobao.extra.crash.CrashHandler;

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
        CrashHandler.init(this);
        CLData.init(this);
        CLData.setEnvironment(envType);
        CLData.addInterceptor(new AuthInterceptor());
        CLData.addInterceptor(new LogoutInterceptor());
        CLData.addInterceptor(new RequestLogInterceptor());
        CLData.addNetworkInterceptor(new RequestStatInterceptor(this));
        Courier.getInstance().setup(this);
        DownloadManager.getInstance().initialize(new DownloadConfig.Builder(this).build());
    }
}
