package com.dratetia.support.ad.data;

import com.dratetia.support.ad.view.AdContainer;

import java.util.List;

/**
 * The waterfall of ads the server gives for one zone, tried in order. As an AdData it stands for
 * its first ad; adTitle is the zone id (groupTitle).
 */
public class AdGroupData implements AdData {

    private final List<AdData> ads;
    private String groupTitle;
    private String key;

    @SuppressWarnings("unchecked")
    public AdGroupData(List<?> ads) {
        this.ads = (List<AdData>) ads;
    }

    public List<AdData> getAds() {
        return ads;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    private AdData first() {
        return ads == null || ads.isEmpty() ? null : ads.get(0);
    }

    @Override
    public String getAdTitle() {
        return groupTitle;
    }

    @Override
    public String getAdSource() {
        AdData ad = first();
        return ad == null ? null : ad.getAdSource();
    }

    @Override
    public String getAdAppName() {
        AdData ad = first();
        return ad == null ? null : ad.getAdAppName();
    }

    @Override
    public int getAdPriority() {
        AdData ad = first();
        return ad == null ? 0 : ad.getAdPriority();
    }

    @Override
    public AdType getAdType() {
        AdData ad = first();
        return ad == null ? AdType.Ad : ad.getAdType();
    }

    @Override
    public ShowType getShowType() {
        AdData ad = first();
        return ad == null ? null : ad.getShowType();
    }

    @Override
    public String getAdDescription() {
        AdData ad = first();
        return ad == null ? null : ad.getAdDescription();
    }

    @Override
    public String getAdIconUrl() {
        AdData ad = first();
        return ad == null ? null : ad.getAdIconUrl();
    }

    @Override
    public String getAdImageUrl() {
        AdData ad = first();
        return ad == null ? null : ad.getAdImageUrl();
    }

    @Override
    public String getAdSubtitle() {
        AdData ad = first();
        return ad == null ? null : ad.getAdSubtitle();
    }

    @Override
    public String getAdButtonText() {
        AdData ad = first();
        return ad == null ? null : ad.getAdButtonText();
    }

    @Override
    public String getAdDeepLink() {
        AdData ad = first();
        return ad == null ? null : ad.getAdDeepLink();
    }

    @Override
    public String getAdLandingUrl() {
        AdData ad = first();
        return ad == null ? null : ad.getAdLandingUrl();
    }

    @Override
    public String getAdReportUrl() {
        AdData ad = first();
        return ad == null ? null : ad.getAdReportUrl();
    }

    @Override
    public String getAdLogo() {
        AdData ad = first();
        return ad == null ? null : ad.getAdLogo();
    }

    @Override
    public String getAdCreativeUrl() {
        AdData ad = first();
        return ad == null ? null : ad.getAdCreativeUrl();
    }

    @Override
    public Integer getAdDuration() {
        AdData ad = first();
        return ad == null ? null : ad.getAdDuration();
    }

    @Override
    public String getAdExtraInfo() {
        AdData ad = first();
        return ad == null ? null : ad.getAdExtraInfo();
    }

    @Override
    public String getAdId() {
        AdData ad = first();
        return ad == null ? null : ad.getAdId();
    }

    @Override
    public Integer getAdTemplateId() {
        AdData ad = first();
        return ad == null ? null : ad.getAdTemplateId();
    }

    @Override
    public Integer getAdStatus() {
        AdData ad = first();
        return ad == null ? null : ad.getAdStatus();
    }

    @Override
    public ImageDisplayType getImageDisplayType() {
        AdData ad = first();
        return ad == null ? ImageDisplayType.Unspecified : ad.getImageDisplayType();
    }

    @Override
    public void setDisplayParams(Integer width, Integer height, Integer duration, Boolean showTitle,
                                 Boolean showLogo, String device, String styleName) {
    }

    /** The listeners go to the first ad, the one the group shows. */
    @Override
    public void setAdClickListener(AdContainer adContainer) {
        AdData ad = first();
        if (ad != null) ad.setAdClickListener(adContainer);
    }

    @Override
    public void setAdCloseListener(AdContainer adContainer) {
        AdData ad = first();
        if (ad != null) ad.setAdCloseListener(adContainer);
    }

    @Override
    public void setAdExposureListener(AdContainer adContainer) {
        AdData ad = first();
        if (ad != null) ad.setAdExposureListener(adContainer);
    }
}
