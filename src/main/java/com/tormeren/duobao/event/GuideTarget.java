package com.tormeren.duobao.event;

public class GuideTarget {

    public int width;
    public int height;
    public int step;
    public int y;
    public int x;


    /**
     * Arguments go in the order step, x, y, width, height, as the posters pass them and
     * MainGuideView reads them.
     */
    public GuideTarget(int step, int x, int y, int width, int height) {
        this.x = x;
        this.step = step;
        this.width = width;
        this.y = y;
        this.height = height;
    }
}
