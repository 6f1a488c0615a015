/*
 * Holds the SDK-specific part of an ad nested in AdItem, exposed only through getters and filled
 * by deserialization. sdkId and sdkScreenShot are boxed, so they are null when the JSON omits
 * them.
 */
package com.dratetia.support.ad.model;

public final class SdkAd {
    private String imgURL;
    private String showURL;
    private String reportShowPercent;
    private String userAgent;
    private SupplierAd supplierAdvert;
    /**
     * Kept as raw text; getSdkExt returns it unparsed, and parsing is left to the caller.
     */
    private String sdkExt;

    private Integer sdkId;
    private Integer sdkScreenShot;

    public final String getImgURL() {
        return this.imgURL;
    }

    public final String getShowURL() {
        return this.showURL;
    }

    public final String getReportShowPercent() {
        return this.reportShowPercent;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final SupplierAd getSupplierAdvert() {
        return this.supplierAdvert;
    }

    public final String getSdkExt() {
        return sdkExt;
    }

    public final Integer getSdkId() {
        return sdkId;
    }

    public final Integer getSdkScreenShot() {
        return sdkScreenShot;
    }

}
