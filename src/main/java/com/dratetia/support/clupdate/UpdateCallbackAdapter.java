/*
 * Base for checkUpdate callers: availability and context-confirm are no-ops; subclasses supply
 * onConfirm and onCancel.
 */
package com.dratetia.support.clupdate;

import android.content.Context;

public abstract class UpdateCallbackAdapter implements UpdateCallback {
    @Override
    public final void onUpdateAvailable(UpdateInfo updateInfo) {
    }

    @Override
    public void onConfirmWithContext(Context context, UpdateInfo updateInfo) {
    }
}
