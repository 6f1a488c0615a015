package com.dratetia.support.ad.data;

/**
 * The kind of creative an ad shows.
 */
public enum ShowType {
    SplashVideo(1), Video(2), Text(3), Image(4), Mixed(5);

    public final int value;

    ShowType(int value) {
        this.value = value;
    }
}
