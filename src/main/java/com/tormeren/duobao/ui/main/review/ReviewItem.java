package com.tormeren.duobao.ui.main.review;

import com.tormeren.duobao.model.MobileTrafficModel;

/**
 * Holds one MobileTrafficModel item, fixed when it is constructed.
 */
public final class ReviewItem {

    private final MobileTrafficModel item;

    public ReviewItem(MobileTrafficModel item) {
        this.item = item;
    }

    public final MobileTrafficModel getItem() {
        return this.item;
    }
}
