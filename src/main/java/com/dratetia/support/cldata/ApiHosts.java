package com.dratetia.support.cldata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The server hosts of one Retrofit API interface, read by {@link CLData} when it builds the API.
 * The host of the environment set with {@link CLData#setEnvironment} is used: release
 * (releaseHost, release), pre-release (preHost, preReleaseHost) or test (testHost, debug,
 * develop, dynamicRelease); an environment without a host falls back to the release host.
 * name, serviceName, configKey, appId and type name the API in the host configuration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiHosts {
    String releaseHost() default "";

    String release() default "";

    String preHost() default "";

    String preReleaseHost() default "";

    String testHost() default "";

    String debug() default "";

    String develop() default "";

    String dynamicRelease() default "";

    int defaultDynamicEnv() default 0;

    String name() default "";

    String serviceName() default "";

    String configKey() default "";

    int appId() default 0;

    int type() default 0;

    /** A path appended to the host, e.g. "advert" gives https://host/advert/. */
    String path() default "";

    /** How often a request that failed with an I/O error is tried again. */
    int retryCount() default 0;
}
