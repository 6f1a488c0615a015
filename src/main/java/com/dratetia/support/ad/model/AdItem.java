/*
 * Holds one ad entry as read by Gson from JSON. Fields are matched by their names, except zoneId
 * and sourceMark, which take the JSON keys given in @SerializedName. Almost every value is
 * read-only through a getter; only sdkResponse and sdkResponse2 have setters, so code can replace
 * the SDK part after parsing. The nested SupplierAd and SdkAd objects carry the supplier-specific
 * and SDK-specific data.
 */
package com.dratetia.support.ad.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class AdItem {
    @SerializedName("zoneid")
    private Integer zoneId;
    private Integer status;
    private String message;
    private String type;
    /**
     * openURL and openUrl are separate fields because Gson matches names case-sensitively, so each
     * JSON spelling fills its own field and callers must check both.
     */
    private String openURL;
    private String openUrl;
    private String showURL;
    /**
     * The same split applies to imgURL and imgUrl: only the field whose spelling appears in the
     * JSON gets a value.
     */
    private String imgURL;
    private String imgUrl;
    private String text;
    private String title;
    private String name;
    private String openURLType;
    /**
     * Boxed Integer fields such as these stay null when the JSON lacks them, so callers who unbox
     * the getters must check for null first.
     */
    private Integer imgWidth;
    private Integer imgHeight;

    private SupplierAd supplierAdvert;

    @SerializedName("ad_source_mark")
    private String sourceMark;
    private Integer imgType;
    /**
     * Stored as text, not as a number, so any numeric use must parse it and handle a null or
     * malformed value.
     */
    private String reportShowPercent;
    private String userAgent;
    private String key;
    private String videoURL;
    private String iconImgURL;
    private String jscript2;

    /**
     * sdkResponse holds a single SdkAd and sdkResponse2 holds a list; the two are independent, and
     * either can be missing.
     */
    private SdkAd sdkResponse;
    private List<SdkAd> sdkResponse2;

    public final Integer getZoneId() {
        return this.zoneId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getType() {
        return this.type;
    }

    public final String getOpenURL() {
        return this.openURL;
    }

    public final String getOpenUrl() {
        return this.openUrl;
    }

    public final String getShowURL() {
        return this.showURL;
    }

    public final String getImgURL() {
        return this.imgURL;
    }

    public final String getImgUrl() {
        return this.imgUrl;
    }

    public final String getOpenURLType() {
        return this.openURLType;
    }

    public final Integer getImgWidth() {
        return this.imgWidth;
    }

    public final Integer getImgHeight() {
        return this.imgHeight;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getName() {
        return this.name;
    }

    public final SupplierAd getSupplierAdvert() {
        return this.supplierAdvert;
    }

    public final Integer getImgType() {
        return this.imgType;
    }

    public final String getSourceMark() {
        return this.sourceMark;
    }

    public final String getJscript2() {
        return jscript2;
    }

    public final String getReportShowPercent() {
        return this.reportShowPercent;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getVideoURL() {
        return this.videoURL;
    }

    public final String getIconImgURL() {
        return this.iconImgURL;
    }

    public final SdkAd getSdkResponse() {
        return this.sdkResponse;
    }

    public final void setSdkResponse(SdkAd sdkResponse) {
        this.sdkResponse = sdkResponse;
    }

    public final List<SdkAd> getSdkResponse2() {
        return this.sdkResponse2;
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list also show
     * through getSdkResponse2.
     */
    public final void setSdkResponse2(List<SdkAd> sdkResponse2) {
        this.sdkResponse2 = sdkResponse2;
    }

}
