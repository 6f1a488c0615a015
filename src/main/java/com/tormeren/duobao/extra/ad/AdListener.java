/*
 * Callbacks for an ad becoming ready, being closed and being clicked.
 */
package com.tormeren.duobao.extra.ad;

public interface AdListener {

    void onAdReady();

    void onAdClosed();

    void onAdClicked();
}
