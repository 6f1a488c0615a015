package com.dratetia.libraries.clui.sidebar;

/**
 * Receives touch-state and letter changes from a letter side bar.
 */
public interface SideBarListener {

    /**
     * 触摸状态改变的回调
     *
     * @param on 是否处于触摸状态
     */
    void onTouchingChanged(boolean on);

    /**
     * 字母改变的回调
     *
     * @param letter   字母
     * @param position 字母在列表中的位置
     */
    void onLetterChanged(char letter, int position, float percent);
}
