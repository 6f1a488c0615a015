/*
 * Builds ordered lists of asset paths for two frame animations, numbered from zero; every call
 * returns a new list.
 */
package com.tormeren.duobao.utils;

import java.util.ArrayList;
import java.util.List;

public final class AnimationFrames {

    public static final AnimationFrames INSTANCE = new AnimationFrames();

    private AnimationFrames() {
    }


    public static final List<String> getHomemanImages() {
        ArrayList<String> imgs = new ArrayList<>();
        // The bound is inclusive, so this yields 51 paths, man_0.png to man_50.png, while the
        // loading list below has 50.
        for (int i = 0; i <= 50; i++) {
            imgs.add("homeman/man_" + i + ".png");
        }
        return imgs;
    }

    public static final List<String> getLoadingImages() {
        ArrayList<String> imgs = new ArrayList<>();
        for (int i = 0; i <= 49; i++) {
            imgs.add("loading/loading_" + i + ".png");
        }
        return imgs;
    }
}
