package com.tormeren.duobao.event;

public class Padding {

    public int bottom;
    public int extra;
    public int left;
    public int right;
    public int top;


    /**
     * Arguments go in the order left (the guide step), top, right, bottom, extra, as the posters
     * pass them and MainGuideView reads them.
     */
    public Padding(int left, int top, int right, int bottom, int extra) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.extra = extra;
    }
}
