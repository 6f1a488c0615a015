package com.dratetia.support.ad.view;

import com.dratetia.support.ad.data.AdData;

/**
 * What every ad host view offers: the ad it shows, hiding itself when it holds none, and pausing
 * its refresh countdowns.
 */
public interface AdContainer {

    AdData getCurrentAd();

    void hideIfEmpty();

    void pauseCounter();
}
