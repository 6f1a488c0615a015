package com.tormeren.duobao.event;

public class Padding {

    public int bottom;
    public int extra;
    public int left;
    public int right;
    public int top;


    /**
     * Arguments go in the order top, left, bottom, right, extra, which differs from the field
     * order.
     */
    public Padding(int top, int left, int bottom, int right, int extra) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.extra = extra;
    }
}
