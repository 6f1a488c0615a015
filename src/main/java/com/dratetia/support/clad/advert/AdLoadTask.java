/*
 * Runs one synchronous ad request for a comma-separated list of zones and stores each usable ad in
 * AdCache. It then bumps every listed zone's request counter and reports to the LoadCallback on
 * the main thread. An ad is usable when its status is 0 and it is either a textlink or every image
 * it needs is already in the image loader's disk cache. hasAd becomes true once any ad is stored.
 */
package com.dratetia.support.clad.advert;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.dratetia.support.clad.AdSdk;
import com.dratetia.support.clad.model.AdInfo;
import com.dratetia.support.clad.model.AdListResponse;
import com.dratetia.support.climageloader.CacheStrategy;
import com.dratetia.support.climageloader.ImageConfig;
import com.dratetia.support.climageloader.ImageLoader;
import com.dratetia.support.clutils.utils.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AdLoadTask implements Runnable {

    /* 推广广告数据是否已经填充 */
    private boolean hasAd = false;

    String[] directTypes = new String[]{"textlink"};

    private String urls;

    private boolean filter;

    /**
     * When true, fetchAds omits the filter query parameter even if filter is set.
     */
    private boolean noCache;

    private LoadCallback callback;

    public AdLoadTask(String urls, boolean filter, boolean noCache, LoadCallback callback) {
        this.urls = urls;
        this.filter = filter;
        this.noCache = noCache;
        this.callback = callback;
    }

    @Override
    public void run() {

        try {
            // execute() blocks until the response arrives; network or parse errors land in the
            // catch and leave hasAd false, but the counters below are still bumped.
            AdListResponse response = AdvertManager.getInstance().fetchAds(urls, filter, noCache).execute().body();

            if (response != null && response.getData() != null && response.getData().size() > 0) {
                Iterator<String> iterator = response.getData().keySet().iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();

                    AdInfo info = response.getData().get(key);
                    if (info == null || info.getStatus() != 0) {
                        continue;
                    }

                    AdInfo temp = response.getData().get(key);
                    // Text links need no image, so they are cached at once; other types wait for
                    // isImageReady.
                    if ("textlink".equals(temp.getType())) {
                        AdCache.put(key, temp);
                        hasAd = true;
                    } else if (isImageReady(temp)) {
                        AdCache.put(key, temp);
                        hasAd = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        // 增加所有广告位的请求次数
        if (!TextUtils.isEmpty(urls)) {
            // Counters rise for every requested zone whether or not the request succeeded, pushing
            // entries toward the cl_msg_error_times limit at which AdCache.get stops returning
            // them.
            String[] zoneIds = urls.split(",");
            for (String zoneId : zoneIds) {
                AdCache.incrementReqTimes(zoneId);
            }
        }

        if (callback != null) {
            // The callback runs on the main thread and is cleared afterwards so the task stops
            // holding it.
            AdvertManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoaded(urls, hasAd);
                    callback = null;
                }
            });
        }
    }

    /**
     * An empty displayType counts as 0. Types 0 and 2 need the top-level imgURL cached. Type 1
     * needs every supplier imgUrls entry cached, and an empty or null list fails. Any other value
     * or an exception gives false. Ads without a supplier advert only need imgURL.
     */
    private boolean isImageReady(AdInfo temp) {
        AdInfo supplierAdInfo = temp.getSupplierAdvert();
        if (supplierAdInfo != null) {

            String displayType = supplierAdInfo.getDisplayType();

            if (TextUtils.isEmpty(displayType)) {
                displayType = "0";
            }

            try {
                if ("0".equals(displayType) || "2".equals(displayType)) {
                    return isImageCached(temp.getImgURL());
                } else if ("1".equals(displayType)) {

                    List<String> list = supplierAdInfo.getImgUrls();

                    if (list == null || list.isEmpty()) {
                        return false;
                    }

                    for (String url : list) {
                        if (!isImageCached(url)) {
                            return false;
                        }
                    }

                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return isImageCached(temp.getImgURL());
        }

        return false;
    }

    /**
     * Only looks up the file the loader uses for this url under the SOURCE strategy; a null or
     * missing file means not ready.
     */
    private boolean isImageCached(String url) {

        ImageConfig imageConfig = new ImageConfig.ImageConfigBuilder().setUrl(url)
                .setCacheStrategy(CacheStrategy.SOURCE)
                .build();

        File cacheFile = ImageLoader.getCacheFile(AdSdk.getInstance().getContext(), imageConfig);

        return cacheFile != null && cacheFile.exists();
    }

}
