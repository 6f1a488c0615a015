package com.dratetia.support.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratetia.support.push.base.BasePush;
import com.dratetia.support.push.core.PushCallback;
import com.dratetia.support.push.core.PushProvider;

/**
 * The push library's facade: starts the JPush provider and holds the app's callback, which the
 * receiver and the click handler hand their events to.
 */
public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final PushProvider provider = new BasePush();
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The callback is set before the provider starts, so no registration event is missed. */
    public void init(@NonNull Context context, PushCallback callback) {
        this.callback = callback;
        if (provider.isDeviceSupport(context)) {
            provider.init(context);
        }
    }

    /** Null until init has run. */
    @Nullable
    public PushCallback getCallback() {
        return callback;
    }

    @Nullable
    public String getRegistrationId(@NonNull Context context) {
        return provider.getDeviceToken(context);
    }

    /** The provider's platform code, sent with the registration id. */
    public int getRegisterType() {
        return provider.getPlatform();
    }
}
