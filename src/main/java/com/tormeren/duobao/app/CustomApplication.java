package com.tormeren.duobao.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.branonex.user.storage.UserPrefs;
import com.dratetia.support.ad.AdConfig;
import com.dratetia.support.ad.AdManager;
import com.dratetia.support.ad.baidu.BaiduAdSource;
import com.dratetia.support.ad.data.CLAdData;
import com.dratetia.support.ad.gdt.data.GdtAdSource;
import com.dratetia.support.ad.ks.data.KsAdSource;
import com.dratetia.support.ad.pangolin.data.PangolinAdAdapter;
import com.dratetia.support.courier.CourierRequest;
import kotlin.Unit;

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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tormeren.duobao.utils.PushHelper;
import com.tormeren.duobao.extra.login.AccountTracker;
import com.tencent.bugly.crashreport.CrashReport;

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
        Fresco.initialize(this);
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
                .setQq(getString(R.string.qq_app_id), getString(R.string.qq_app_secret))
                .setWeibo(getString(R.string.weibo_app_key), getString(R.string.weibo_app_secret),
                        getString(R.string.weibo_redirect_url))
                .build());
        CrashReport.initCrashReport(this, getString(R.string.bugly_app_id), false);
        AccountTracker.getInstance();
        initAds();
        PushHelper.initPush(this);
    }

    private void initAds() {
        AdConfig.Builder ads = new AdConfig.Builder();
        ads.setApplication(this);
        ads.setAppName(getString(R.string.app_name));
        // The ad library takes a non-null city code: none is known before the first location fix.
        ads.setCityCode(() -> java.util.Objects.toString(LocationPrefs.getCityCode(this), ""));
        ads.setToken(() -> UserPrefs.getAcToken(this));
        ads.setLatitude(() -> LocationPrefs.getString(this, "pre_location_lat", ""));
        ads.setLongitude(() -> LocationPrefs.getString(this, "pre_location_lng", ""));
        ads.setFilterAllAd(() -> false);
        // A clicked server ad opens its link in the app's browser.
        ads.setClickAd((container, ad) -> {
            if (ad instanceof CLAdData && !TextUtils.isEmpty(((CLAdData) ad).getOpenUrl())) {
                Bundle bundle = new Bundle();
                bundle.putString("news_url", ((CLAdData) ad).getOpenUrl());
                Courier.getInstance().startActivity(this,
                        new CourierRequest.Builder().module("main").page("browser").extras(bundle).build());
            }
            return Unit.INSTANCE;
        });
        ads.setStatistic((a, b, c, d) -> Unit.INSTANCE);
        AdManager.INSTANCE.init(ads.build());
        AdManager.INSTANCE.addResolver(new GdtAdSource());
        AdManager.INSTANCE.addResolver(new PangolinAdAdapter());
        AdManager.INSTANCE.addResolver(new KsAdSource());
        AdManager.INSTANCE.addResolver(new BaiduAdSource());
    }
}
