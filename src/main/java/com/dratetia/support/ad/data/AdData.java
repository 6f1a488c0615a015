/*
 * Describes one loaded ad to the rest of the ad code. Read-only getters expose its source, type,
 * texts, image, video and tracking URLs, while setKey, setDisplayParams and the three listener
 * setters pass configuration and an AdContainer into it. The interface keeps no state of its own,
 * so each implementation decides how set values are stored and read back.
 */
package com.dratetia.support.ad.data;

import com.dratetia.support.ad.view.AdContainer;

public interface AdData {
    /**
     * 获取广告制造方名称
     */
    String getAdSource();

    /**
     * 获取广告主名称
     */
    String getAdAppName();

    /**
     * Returns a primitive int, unlike the nullable Integer getters, so every implementation must
     * supply a concrete value.
     */
    int getAdPriority();

    /**
     * 获取广告类型
     */
    AdType getAdType();

    /**
     * 获取广告展示类型
     */
    ShowType getShowType();

    /**
     * 获取广告标题
     */
    String getAdTitle();

    /**
     * 获取广告描述
     */
    String getAdDescription();

    /**
     * 获取广告ICON地址
     */
    String getAdIconUrl();

    /**
     * 获取广告图片地址
     */
    String getAdImageUrl();

    /**
     * 获取广告副标题
     */
    String getAdSubtitle();

    /**
     * 获取广告按钮文字
     */
    String getAdButtonText();

    /**
     * 获取deeplink地址
     */
    String getAdDeepLink();

    /**
     * 获取adLandingUrl
     */
    String getAdLandingUrl();

    /**
     * 获取广告曝光、点击上报地址
     */
    String getAdReportUrl();

    /**
     * 获取广告logo地址
     */
    String getAdLogo();

    /**
     * 获取视频或Gif creative地址
     */
    String getAdCreativeUrl();

    /**
     * 获取广告时长
     */
    Integer getAdDuration();

    /**
     * 获取广告附加信息
     */
    String getAdExtraInfo();

    /**
     * 获取广告ID
     */
    String getAdId();

    /**
     * 获取广告模板ID
     */
    Integer getAdTemplateId();

    /**
     * 获取广告状态
     */
    Integer getAdStatus();

    /**
     * 获取创意图展示方式
     */
    ImageDisplayType getImageDisplayType();

    void setKey(String key);

    /**
     * 设置广告尺寸（width, height）、广告时长（duration）等展示参数
     */
    void setDisplayParams(Integer width, Integer height, Integer duration, Boolean showTitle, Boolean showLogo, String device, String styleName);

    /**
     * The click, close and exposure setters all take the same AdContainer type, so one container
     * can serve as the handler for all three events.
     */
    void setAdClickListener(AdContainer adContainer);

    void setAdCloseListener(AdContainer adContainer);

    void setAdExposureListener(AdContainer adContainer);

    /** The containers last handed to the setters above (Kotlin assigns them as properties). */
    default AdContainer getAdClickListener() {
        // Unless an implementation overrides this getter, it returns null even after
        // setAdClickListener was called, because the interface stores nothing itself; the two
        // getters below behave the same way.
        return null;
    }

    default AdContainer getAdCloseListener() {
        return null;
    }

    default AdContainer getAdExposureListener() {
        return null;
    }

}
