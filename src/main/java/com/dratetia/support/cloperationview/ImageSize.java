/*
 * Mutable width and height pair; both stay 0 when parsing fails.
 */
package com.dratetia.support.cloperationview;

class ImageSize {
    public int width;
    public int height;

    public ImageSize() {
    }
}
