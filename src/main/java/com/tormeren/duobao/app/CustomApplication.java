package com.tormeren.duobao.app;

import android.app.Application;
import android.content.Context;

import cn.branonex.adstatistic.AdStatistic;
import cn.branonex.adstatistic.AdStatisticConfig;
import cn.branonex.analytics.StatAgent;

import com.dratetia.clshare.api.ShareApi;
import com.dratetia.clshare.api.ShareParams;
import com.dratetia.support.cldata.CLData;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadManager;
import com.tormeren.duobao.api.interceptor.AuthInterceptor;
import com.tormeren.duobao.api.interceptor.LogoutInterceptor;
import com.tormeren.duobao.api.interceptor.RequestLogInterceptor;
import com.tormeren.duobao.api.interceptor.RequestStatInterceptor;
import com.dratetia.support.location.LocationPrefs;
import com.tormeren.duobao.R;
import com.tormeren.duobao.extra.crash.CrashHandler;
import com.tormeren.duobao.extra.login.AccountTracker;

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
        StatAgent.init(this, new StatDeviceInfoProvider(this));
        // The ad slot ids (splash, reward video, info) until the statistics server assigns others.
        AdStatistic.INSTANCE.init(new AdStatisticConfig(this,
                new AdStatisticConfig.AdDefaultModel("3102", "3101", "3103"),
                AndroidUtils.getChannel(this), LocationPrefs.getCityCode(this),
                LocationPrefs.getString(this, "pre_location_lat", null),
                LocationPrefs.getString(this, "pre_location_lng", null),
                null, AndroidUtils.getVersionName(this), null, null));
        ShareApi.getInstance().init(new ShareParams.Builder(this)
                .setWechat(getString(R.string.wechat_app_id), getString(R.string.wechat_app_secret))
                .build());
        AccountTracker.getInstance();
    }
}
