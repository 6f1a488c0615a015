package com.dratetia.support.clad.model;

import java.util.List;

/**
 * One supplier ad (Gson bean). A third-party ad carries its tracking URLs in supplierAdvert.
 * na_status: 1 once shown, 2 once clicked; reqTimes counts the loads it was served for.
 */
public class AdInfo {

    private int status;
    private String type;
    private int imgType;
    private String imgURL;
    private List<String> imgUrls;
    private String displayType;
    private String showURL;
    private List<String> showUrls;
    private List<String> clickUrls;
    private AdInfo supplierAdvert;
    private int na_status;
    private transient int reqTimes;

    public String userAgent;
    public List<String> dplinkUrls;
    public List<String> dwsUrls;
    public List<String> dweUrls;

    public int getReqTimes() {
        return reqTimes;
    }

    public void setReqTimes(int reqTimes) {
        this.reqTimes = reqTimes;
    }

    public int getImgType() {
        return imgType;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public AdInfo getSupplierAdvert() {
        return supplierAdvert;
    }

    public String getDisplayType() {
        return displayType;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getShowURL() {
        return showURL;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public boolean isHasClick() {
        return na_status == 2;
    }

    public boolean isHadShow() {
        return na_status >= 1;
    }

    public void setNa_status(int na_status) {
        this.na_status = na_status;
    }
}
