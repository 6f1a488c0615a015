/*
 * Declares a callback that decides whether it handles a URI, and that is told of an application
 * scheme and of app start.
 */
package com.dratetia.support.courier.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CourierCallback {
    //是否处理此跳转

    @Deprecated
    boolean handleScheme(Context context, Uri uri);

    /**
     * Declines by default, so only implementers that override it handle URIs with extras.
     */
    default boolean handleUriWithExtras(@NonNull Context context,
                                        @NonNull Uri uri, @Nullable Bundle extras) {
        return false;
    }

    void onApplication(String scheme);

    void onAppStart();
}
