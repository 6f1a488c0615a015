package com.dratetia.libraries.clui.multitype.list.items;

/**
 * 默认列表底部的Item
 */
public class FootItem {
}
