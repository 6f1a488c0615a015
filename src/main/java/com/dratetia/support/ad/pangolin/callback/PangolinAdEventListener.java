/*
 * Receives show, click, close and skip events of a Pangolin ad, with no arguments.
 */
package com.dratetia.support.ad.pangolin.callback;

public interface PangolinAdEventListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdSkip();
}
