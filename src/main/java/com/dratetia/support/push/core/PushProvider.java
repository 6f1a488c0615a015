/*
 * Contract for one push backend: init starts it, getPlatform returns its platform code,
 * getDeviceToken returns its token or null, and isDeviceSupport reports whether it can run on this
 * device.
 */
package com.dratetia.support.push.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushProvider {

    void init(@NonNull Context context);

    int getPlatform();

    @Nullable
    String getDeviceToken(@NonNull Context context);

    boolean isDeviceSupport(Context context);
}
