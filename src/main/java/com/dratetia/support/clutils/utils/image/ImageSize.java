package com.dratetia.support.clutils.utils.image;

/**
 * Width and height of an image in pixels, 0 while unknown.
 */
public class ImageSize {
    public int width;
    public int height;
}
