package com.tormeren.duobao.ui.main.review;

import com.tormeren.duobao.model.MobileTraffic;

/**
 * Holds one MobileTraffic item, fixed when it is constructed.
 */
public final class ReviewItem {

    private final MobileTraffic item;

    public ReviewItem(MobileTraffic item) {
        this.item = item;
    }

    public final MobileTraffic getItem() {
        return this.item;
    }
}
