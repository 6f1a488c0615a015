/*
 * Describes the supplier part of an ad, nested in both AdItem and SdkAd. It carries creative
 * assets such as images, logos, avatar, nickname and titles, script snippets with a type, a deep
 * link and package name, and separate lists of tracking URLs. Fields have getters but no setters,
 * so they are filled by deserialization, and none has a default, so every getter can return null.
 * The List getters return the stored list itself, so a caller that modifies one changes this
 * object.
 */
package com.dratetia.support.ad.model;

import java.util.List;

public final class SupplierAd {
    private Integer dspId;

    private Integer render;
    /**
     * Boxed, so a missing closeWait is null rather than 0, and unboxing it without a check throws
     * a NullPointerException.
     */
    private Integer closeWait;
    /**
     * A single imgURL and the list imgUrls are stored separately, and neither is derived from the
     * other, so a reader needing an image may have to look at both.
     */
    private String imgURL;
    private String macroOpenTag;
    private String macroCloseTag;
    private String jscript;
    private String jscript2;
    /**
     * One jscriptType sits beside both jscript and jscript2; each of the three is read through its
     * own getter.
     */
    private Integer jscriptType;
    private String displayType;
    private String actionDesc;
    private String advertId;
    private String adLogo;
    private String extraLogo;
    private String extraTitle;
    private String deepLink;
    private String avatar;
    private String nickname;

    private String packageName;

    /**
     * Each URL list is independent, and a JSON array that is absent leaves its list null rather
     * than empty, so callers must null-check before iterating.
     */
    private List<String> imgUrls;
    private List<String> clickUrls;
    private List<String> showUrls;
    private List<String> playUrls;
    private List<String> dwsUrls;
    private List<String> dweUrls;
    private List<String> dplinkUrls;
    private List<String> dplinkTryUrls;

    private List<String> instUrls;

    public final String getJscript() {
        return jscript;
    }

    public final String getJscript2() {
        return jscript2;
    }

    public final Integer getJscriptType() {
        return jscriptType;
    }

    public final List<String> getClickUrls() {
        return clickUrls;
    }

    public final List<String> getShowUrls() {
        return showUrls;
    }

    public final List<String> getPlayUrls() {
        return playUrls;
    }

    public final String getDisplayType() {
        return displayType;
    }

    public final List<String> getDwsUrls() {
        return this.dwsUrls;
    }

    public final List<String> getDweUrls() {
        return this.dweUrls;
    }

    public final List<String> getInstUrls() {
        return this.instUrls;
    }

    public final String getMacroOpenTag() {
        return this.macroOpenTag;
    }

    public final String getMacroCloseTag() {
        return this.macroCloseTag;
    }

    public final String getAdLogo() {
        return this.adLogo;
    }

    public final String getExtraLogo() {
        return this.extraLogo;
    }

    public final String getExtraTitle() {
        return this.extraTitle;
    }

    public final String getDeepLink() {
        return this.deepLink;
    }

    public final Integer getDspId() {
        return this.dspId;
    }

    public final String getImgURL() {
        return this.imgURL;
    }

    public final List<String> getImgUrls() {
        return this.imgUrls;
    }

    public final String getAdvertId() {
        return this.advertId;
    }

    public final Integer getRender() {
        return this.render;
    }

    public final String getActionDesc() {
        return actionDesc;
    }

    public final String getAvatar() {
        return avatar;
    }

    public final String getNickname() {
        return nickname;
    }

    public final Integer getCloseWait() {
        return closeWait;
    }

    public final List<String> getDplinkUrls() {
        return dplinkUrls;
    }

    public final List<String> getDplinkTryUrls() {
        return dplinkTryUrls;
    }

    public final String getPackageName() {
        return packageName;
    }

}
