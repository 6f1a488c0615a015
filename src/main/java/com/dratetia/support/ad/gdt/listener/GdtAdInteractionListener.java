/*
 * Receives the exposure, error, click and close events of a shown GDT ad.
 */
package com.dratetia.support.ad.gdt.listener;

public interface GdtAdInteractionListener {

    void onAdExposed();

    void onAdError(String msg);

    void onAdClicked();

    void onAdClosed();
}
