package com.dratetia.support.cldata.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Options of one API method, as flags. {@link #CACHE_IF_OFFLINE} (4): when the network fails,
 * the last response stored for the same request is returned instead.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestOption {
    int CACHE_IF_OFFLINE = 4;

    int value() default 0;
}
