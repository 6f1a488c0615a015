/*
 * Callback with one no-argument method, shouldShowSplash, returning nothing.
 */
package com.tormeren.duobao.utils;

public interface SplashCallback {
    void shouldShowSplash();
}
