package com.dratetia.support.shadowlayout;

/**
 * 阴影布局
 */
public interface ShadowLayoutSpec extends ShadowLayoutBase { }
