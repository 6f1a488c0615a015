/*
 * Lazily created singleton that issues ad fetches through AdApi and reads and removes cached ads
 * via AdCache. It sends tracking pings by submitting one UrlPingTask per url to TaskDispatcher,
 * all sharing one OkHttpClient. It also provides the main-thread Handler that the load and link
 * tasks use to deliver callbacks. reportClick and reportShow set the ad's na_status right after
 * queuing pings, before any ping has run.
 */
package com.dratetia.support.clad.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.dratetia.support.cldata.CLData;
import com.dratetia.support.clad.AdSdk;
import com.dratetia.support.clad.util.TaskDispatcher;
import com.dratetia.support.clad.model.AdInfo;
import com.dratetia.support.clad.model.AdListResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;

public class AdvertManager {

    /**
     * Shared Gson instance; LinkOpenTask uses it to parse link responses.
     */
    public final static Gson gson = new Gson();

    private static AdvertManager instance;

    private AdApi adApi;
    /**
     * Public so LinkOpener and the ping tasks share one client with 5-second connect, read and
     * write timeouts.
     */
    public OkHttpClient httpClient;
    private static Handler mainHandler;

    private AdvertManager() {
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        adApi = CLData.create(AdApi.class);
    }

    /**
     * Synchronized so concurrent first calls build a single instance and a single AdApi.
     */
    public synchronized static AdvertManager getInstance() {
        if (instance == null) {
            instance = new AdvertManager();
        }
        return instance;
    }

    Context getContext() {
        return AdSdk.getInstance().getContext();
    }

    /**
     * 拉取广告
     *
     * @param zoneIds 广告ID，多个ID以逗号分隔
     * @param noCache 为true时不添加filter参数
     */
    public Call<AdListResponse> fetchAds(String zoneIds, boolean filter, boolean noCache) {
        String userAgent = RequestParams2.getUserAgent();
        Map<String, String> params = RequestParams2.getQueryParams();
        // filter=1 is added only when noCache is false and either the caller or the SDK setting
        // asks for it; noCache=true with filter=true sends no filter. params is a new map per
        // call, so this put leaves the cached device params untouched.
        if (!noCache && (filter || AdSdk.getInstance().isAdFilterEnabled())) {
            params.put("filter", "1");
        }
        return adApi.fetchSupplierAds(userAgent, params, zoneIds);
    }

    /**
     * 加载本地广告
     *
     * @return AdInfo
     */
    @Nullable
    public AdInfo getAd(String zoneId) {
        return AdCache.get(zoneId);
    }

    /**
     * 加载本地广告列表
     *
     * @param zoneId 广告位ID
     */
    public List<AdInfo> getAds(String... zoneId) {

        // Returns null for a null or empty argument. Otherwise it returns the zones that currently
        // have a usable ad, in argument order, and the list may be empty.
        if (zoneId != null && zoneId.length != 0) {
            List<AdInfo> list = new ArrayList<>();
            for (int i = 0; i < zoneId.length; i++) {
                AdInfo ad = AdCache.get(zoneId[i]);
                if (ad != null) {
                    list.add(ad);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 统计点击
     */
    @Deprecated
    public void reportClick(AdInfo adInfo) {

        // Only supplier click urls are pinged, and na_status becomes 2 only when a supplier advert
        // exists; an ad already marked as clicked is skipped.
        if (adInfo != null && !adInfo.isHasClick()) {

            String userAgent = adInfo.userAgent;

            AdInfo supplierAdInfo = adInfo.getSupplierAdvert();

            if (supplierAdInfo != null) {
                List<String> urls = supplierAdInfo.getClickUrls();
                for (int i = 0; urls != null && i < urls.size(); i++) {
                    String url = urls.get(i);
                    UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                    TaskDispatcher.getInstance().submit(task);
                }
                adInfo.setNa_status(2);
            }
        }
    }

    /**
     * 统计展示
     */
    public void reportShow(AdInfo adInfo) {

        if (adInfo != null && !adInfo.isHadShow()) {

            String userAgent = adInfo.userAgent;

            // With a supplier advert every show url is pinged; otherwise the single showURL is,
            // and UrlPingTask drops an empty one. na_status becomes 1 in both cases.
            AdInfo supplierAdInfo = adInfo.getSupplierAdvert();

            if (supplierAdInfo != null) {

                List<String> urls = supplierAdInfo.getShowUrls();

                for (int i = 0; urls != null && i < urls.size(); i++) {
                    String url = urls.get(i);
                    UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                    TaskDispatcher.getInstance().submit(task);
                }
            } else {
                String url = adInfo.getShowURL();

                UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                TaskDispatcher.getInstance().submit(task);
            }
            adInfo.setNa_status(1);
        }
    }

    /**
     * 统计deeplink唤醒
     */
    public void reportDeeplink(AdInfo adInfo) {

        // Pings each deeplink url of the supplier advert; adInfo itself must be non-null here.
        if (adInfo.getSupplierAdvert() != null && adInfo.getSupplierAdvert().dplinkUrls != null) {

            String userAgent = adInfo.userAgent;

            for (String url : adInfo.getSupplierAdvert().dplinkUrls) {
                UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                TaskDispatcher.getInstance().submit(task);
            }
        }
    }

    public void reportDws(AdInfo adInfo) {

        // Same pattern for the dws url list; no status is changed.
        if (adInfo != null && adInfo.getSupplierAdvert() != null) {

            String userAgent = adInfo.userAgent;

            List<String> dwsUrls = adInfo.getSupplierAdvert().dwsUrls;

            for (int i = 0; dwsUrls != null && i < dwsUrls.size(); i++) {
                String url = dwsUrls.get(i);
                UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                TaskDispatcher.getInstance().submit(task);
            }
        }
    }

    public void reportDwe(AdInfo adInfo) {

        if (adInfo != null && adInfo.getSupplierAdvert() != null) {

            String userAgent = adInfo.userAgent;

            List<String> dweUrls = adInfo.getSupplierAdvert().dweUrls;

            for (int i = 0; dweUrls != null && i < dweUrls.size(); i++) {
                String url = dweUrls.get(i);
                UrlPingTask task = new UrlPingTask(httpClient, userAgent, url, getContext());
                TaskDispatcher.getInstance().submit(task);
            }
        }
    }

    public void removeAds(String[] zoneIds) {
        AdCache.removeCache(zoneIds);
    }

    /**
     * The handler is bound to the main looper, so every runnable posted through it runs on the UI
     * thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
