package com.dratetia.support.ad.data;

/**
 * What a click on the ad does: download a file, open a GDT app ad, or open a URL.
 */
public enum OpenType {
    Download, GDTApk, Url
}
