package com.tormeren.duobao.event;

/**
 * count is public and mutable. The constructor accepts any int, including negatives.
 */
public class CountHolder {

    public int count;


    public CountHolder(int count) {
        this.count = count;
    }

}
