package com.tormeren.duobao.ui.tool.provider;

/**
 * Marker row of the traffic manager list: the title row above the app list.
 */
public final class AppMobileTitleItem {
}
