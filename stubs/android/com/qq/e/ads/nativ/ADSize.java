/* Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: called members only; it serves a plain placeholder ad of its own and reports through the callbacks the app registers, on the main Looper. */
package com.qq.e.ads.nativ;

/** Requested size of an express ad, in dp; FULL_WIDTH and AUTO_HEIGHT let the view decide. */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
