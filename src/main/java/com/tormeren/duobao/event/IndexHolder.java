package com.tormeren.duobao.event;

/**
 * Unlike IntBox, value is public and can be changed after construction.
 */
public class IndexHolder {

    public int value;


    public IndexHolder(int value) {
        this.value = value;
    }

}
