package com.dratetia.libraries.clui.sidebar;

/**
 * Maps a letter to the list position it jumps to.
 */
public interface LetterIndexer {

    /**
     * 通过字母获取相应item在列表中的position
     *
     * @param letter 字母
     */
    int positionOf(char letter);

}
