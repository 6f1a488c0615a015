package com.dratetia.libraries.clui.multitype.list.items;

/**
 * 默认列表头部的Item
 */
public class HeadItem {
}
