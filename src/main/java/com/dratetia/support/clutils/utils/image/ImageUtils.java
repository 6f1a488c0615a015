package com.dratetia.support.clutils.utils.image;

/**
 * Base of the image helpers (size parsers extend it).
 */
public class ImageUtils {
}
