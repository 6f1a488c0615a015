package com.dratetia.support.climageloader;

/**
 * What the disk cache keeps of a loaded image: the transformed result (default) or the
 * downloaded source, which {@link ImageLoader#getCacheFile} can find.
 */
public enum CacheStrategy {
    RESULT,
    SOURCE
}
