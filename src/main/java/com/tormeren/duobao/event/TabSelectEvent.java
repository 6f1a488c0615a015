package com.tormeren.duobao.event;

/**
 * index is public and mutable. The constructor accepts any int, including negatives.
 */
public class TabSelectEvent {

    public int index;


    public TabSelectEvent(int index) {
        this.index = index;
    }

}
