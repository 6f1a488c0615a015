package com.tormeren.duobao.ui.main.provider;

import com.tormeren.duobao.model.MobileTrafficModel;

/**
 * Holds one MobileTrafficModel item, fixed when it is constructed.
 */
public final class ProviderItem {

    private final MobileTrafficModel item;


    public ProviderItem(MobileTrafficModel item) {
        this.item = item;
    }


    public final MobileTrafficModel getItem() {
        return this.item;
    }
}
