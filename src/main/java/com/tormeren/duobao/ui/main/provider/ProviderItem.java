package com.tormeren.duobao.ui.main.provider;

import com.tormeren.duobao.model.MobileTraffic;

/**
 * Holds one MobileTraffic item, fixed when it is constructed.
 */
public final class ProviderItem {

    private final MobileTraffic item;


    public ProviderItem(MobileTraffic item) {
        this.item = item;
    }


    public final MobileTraffic getItem() {
        return this.item;
    }
}
