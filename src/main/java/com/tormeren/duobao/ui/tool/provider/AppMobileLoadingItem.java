package com.tormeren.duobao.ui.tool.provider;

/**
 * Marker row of the traffic manager list: the loading row, shown while the app list loads.
 */
public final class AppMobileLoadingItem {
}
