package com.dratetia.support.ad.data;

import com.dratetia.support.ad.AdManager;
import com.dratetia.support.ad.api.UrlPingTask;
import com.dratetia.support.ad.view.AdContainer;

import java.util.List;

/**
 * An ad served by the ad server itself ("CL" ad). The SDK ads extend it and change the view key.
 * Callers treat adTitle as the zone id, so it returns the id the ad was loaded for.
 */
public class CLAdData implements AdData {

    /** View keys: which kind of view renders the ad. */
    public static final String KEY_GDT = "current_gdt_view";
    public static final String KEY_PANGOLIN = "current_pangolin_view";
    public static final String KEY_KS = "current_ks_view";
    public static final String KEY_BAIDU = "current_baidu_view";
    public static final String KEY_FAIL = "current_fail_view";
    public static final String KEY_DEFAULT = "current_default_view";

    private final String id;
    private final String adKey;
    private final String title;
    private final String desc;
    private final String imgUrl;
    private final String background;
    private final Integer width;
    private final Integer height;
    private final List<String> imgUrls;
    private final ImageDisplayType imgDisplayType;
    private final int reportShowPercent;
    private final List<String> showUrls;
    private final List<String> clickUrls;
    private final List<String> playUrls;
    private final String userAgent;
    private final AdType contentType;
    private final ShowType showType;
    private final String sourceMark;
    private final String adLogo;
    private final String openUrl;
    private final String videoPath;
    private final String videoUrl;
    private final Integer closeWait;
    private final String actionDesc;
    private final String nickname;
    private final String iconUrl;
    private final OpenType openType;
    private final String deepLink;
    private final String extraTitle;
    private final String pkName;
    private final List<String> instUrls;
    private int apkType;

    private final int viewId = android.view.View.generateViewId();
    private String key = KEY_DEFAULT;
    private AdContainer adClickListener;
    private AdContainer adCloseListener;
    private AdContainer adExposureListener;

    public CLAdData(String id, String adKey, String title, String desc, String imgUrl, String background,
                    Integer width, Integer height, List<String> imgUrls, ImageDisplayType imgDisplayType,
                    int reportShowPercent, List<String> showUrls, List<String> clickUrls, List<String> playUrls,
                    String renderMacroOpenTag, String renderMacroCloseTag, String userAgent, AdType contentType,
                    ShowType showType, String sourceMark, String adLogo, String openUrl, String videoPath,
                    String jsContent, String videoUrl, Integer closeWait, String actionDesc, String avatar,
                    String nickname, String iconUrl, List<String> dplinkUrls, List<String> dplinkTryUrls,
                    OpenType openType, String deepLink, String extraTitle, String extraLogo, Integer dspId,
                    List<String> dwsUrls, List<String> dweUrls, List<String> instUrls, String pkName) {
        this.id = id;
        this.adKey = adKey;
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.background = background;
        this.width = width;
        this.height = height;
        this.imgUrls = imgUrls;
        this.imgDisplayType = imgDisplayType;
        this.reportShowPercent = reportShowPercent;
        this.showUrls = showUrls;
        this.clickUrls = clickUrls;
        this.playUrls = playUrls;
        this.userAgent = userAgent;
        this.contentType = contentType;
        this.showType = showType;
        this.sourceMark = sourceMark;
        this.adLogo = adLogo;
        this.openUrl = openUrl;
        this.videoPath = videoPath;
        this.videoUrl = videoUrl;
        this.closeWait = closeWait;
        this.actionDesc = actionDesc;
        this.nickname = nickname;
        this.iconUrl = iconUrl;
        this.openType = openType;
        this.deepLink = deepLink;
        this.extraTitle = extraTitle;
        this.pkName = pkName;
        this.instUrls = instUrls;
    }

    /** An SDK slot that carries no creative of its own, only the zone id. */
    protected CLAdData(String id) {
        this(id, null, null, null, null, null, null);
    }

    /**
     * An SDK slot with the server's title and image (width and height in pixels) for a fallback
     * view, and the URLs its exposure and click ping.
     */
    protected CLAdData(String id, String title, String imgUrl, Integer width, Integer height,
                       List<String> showUrls, List<String> clickUrls) {
        this(id, null, title, null, imgUrl, null, width, height, null, ImageDisplayType.Unspecified, 0, showUrls,
                clickUrls, null, null, null, null, AdType.Ad, ShowType.Mixed, null, null, null, null, null, null,
                null, null, null, null, null, null, null, OpenType.Url, null, null, null, null, null, null, null, null);
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getViewKey() {
        return key;
    }

    /** The id the view showing this ad takes. */
    public int getViewId() {
        return viewId;
    }

    /** The view key under another name, as the event tracker reads it. */
    public String provider() {
        return key;
    }

    /** Local path of the cached image (transparent image ads). */
    @Override
    public String getAdSource() {
        return background;
    }

    @Override
    public String getAdAppName() {
        return nickname;
    }

    /** The visible-area percent at which a show is reported. */
    @Override
    public int getAdPriority() {
        return reportShowPercent;
    }

    @Override
    public AdType getAdType() {
        return contentType;
    }

    @Override
    public ShowType getShowType() {
        return showType;
    }

    /** The zone id the ad was loaded for. */
    @Override
    public String getAdTitle() {
        return id;
    }

    /** The display title. */
    @Override
    public String getAdDescription() {
        return title;
    }

    /** The main image. */
    @Override
    public String getAdIconUrl() {
        return imgUrl != null ? imgUrl : iconUrl;
    }

    /** The second text line. */
    @Override
    public String getAdImageUrl() {
        return desc;
    }

    @Override
    public String getAdSubtitle() {
        return extraTitle;
    }

    /** The video URL. */
    @Override
    public String getAdButtonText() {
        return videoUrl;
    }

    @Override
    public String getAdDeepLink() {
        return deepLink;
    }

    /** The cached video of a splash video ad, otherwise the deep link that opens the app. */
    @Override
    public String getAdLandingUrl() {
        return showType == ShowType.SplashVideo ? videoPath : deepLink;
    }

    @Override
    public String getAdReportUrl() {
        return openUrl;
    }

    @Override
    public String getAdLogo() {
        return adLogo;
    }

    @Override
    public String getAdCreativeUrl() {
        return videoUrl;
    }

    @Override
    public Integer getAdDuration() {
        return closeWait;
    }

    @Override
    public String getAdExtraInfo() {
        return actionDesc;
    }

    @Override
    public String getAdId() {
        return adKey;
    }

    /** Image height. */
    @Override
    public Integer getAdTemplateId() {
        return height;
    }

    /** Image width. */
    @Override
    public Integer getAdStatus() {
        return width;
    }

    @Override
    public ImageDisplayType getImageDisplayType() {
        return imgDisplayType;
    }

    @Override
    public void setDisplayParams(Integer width, Integer height, Integer duration, Boolean showTitle,
                                 Boolean showLogo, String device, String styleName) {
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public List<String> getPlayUrls() {
        return playUrls;
    }

    public String getSourceMark() {
        return sourceMark;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public OpenType getOpenType() {
        return openType;
    }

    /** The file a Download or GDTApk ad fetches. */
    public String getDownloadUrl() {
        return openUrl;
    }

    public String getAdPackageName() {
        return pkName;
    }

    /** The URLs pinged once the advertised APK is installed. */
    public List<String> getInstallUrls() {
        return instUrls;
    }

    public int getApkType() {
        return apkType;
    }

    public void setApkType(int apkType) {
        this.apkType = apkType;
    }

    public AdContainer getAdClickListener() {
        return adClickListener;
    }

    /** Pings the click URLs and hands the click to the app's handler. */
    @Override
    public void setAdClickListener(AdContainer adContainer) {
        reportClick(adContainer);
        AdManager.INSTANCE.getConfig().getClickAdView().invoke(adContainer, this);
    }

    public AdContainer getAdCloseListener() {
        return adCloseListener;
    }

    @Override
    public void setAdCloseListener(AdContainer adContainer) {
        adCloseListener = adContainer;
    }

    public AdContainer getAdExposureListener() {
        return adExposureListener;
    }

    @Override
    public void setAdExposureListener(AdContainer adContainer) {
        reportExposure(adContainer);
    }

    /** Pings the show URLs once the ad is on screen in the given container. */
    public void reportExposure(AdContainer adContainer) {
        adExposureListener = adContainer;
        ping(showUrls);
    }

    /** Pings the click URLs; the SDK or the caller handles the click itself. */
    public void reportClick(AdContainer adContainer) {
        adClickListener = adContainer;
        ping(clickUrls);
    }

    public AdContainer getClickContainer() {
        return adClickListener;
    }

    /** Recording the container a click happened in reports the click. */
    public void setClickContainer(AdContainer adContainer) {
        reportClick(adContainer);
    }

    /** Binding the container the ad shows in reports the exposure. */
    public void bindContainer(AdContainer adContainer) {
        reportExposure(adContainer);
    }

    /** The click URL that goes with a splash click report. */
    public String getClickUrl() {
        return clickUrls == null || clickUrls.isEmpty() ? null : clickUrls.get(0);
    }

    protected void ping(List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            if (url != null && !url.isEmpty()) {
                new Thread(new UrlPingTask(url, userAgent)).start();
            }
        }
    }
}
