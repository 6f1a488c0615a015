package com.dratetia.support.cldata.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Response caching of one API method. {@link #CACHE_FIRST} (2): a response younger than
 * duration is served from the cache without asking the server.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheStrategy {
    int NO_CACHE = 0;
    int CACHE_FIRST = 2;

    int policy() default NO_CACHE;

    long duration() default 0L;

    TimeUnit timeUnit() default TimeUnit.SECONDS;
}
