/*
 * Receives show, click, close and skip events of a Ks ad, with no arguments.
 */
package com.dratetia.support.ad.ks.data.listener;

public interface KsAdEventListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdSkip();
}
