package com.dratetia.libraries.clui.multitype.list.items;

/**
 * 公用的可以添加Item以占位的Item<br>
 * 该类可以被继承以复用，若要识别其他特殊的子类，请使用{@link Class#isInstance(Object)}方法判断
 */
public class Item {
}
