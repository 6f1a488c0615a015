/*
 * Callback that hands back every GDTAdData loaded by one request, as a list.
 */
package com.dratetia.support.ad.gdt.listener;

import com.dratetia.support.ad.gdt.data.GDTAdData;

import java.util.List;

public interface GdtAdLoadListener {

    void onAdLoaded(List<GDTAdData> loadedAds);
}
