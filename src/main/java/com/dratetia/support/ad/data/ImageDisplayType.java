package com.dratetia.support.ad.data;

/**
 * How the creative images are laid out (server displayType "1"/"2"/"3").
 */
public enum ImageDisplayType {
    ThreeImage("1"), SingleImage("2"), TransparentImage("3"), Unspecified("");

    public final String value;

    ImageDisplayType(String value) {
        this.value = value;
    }
}
