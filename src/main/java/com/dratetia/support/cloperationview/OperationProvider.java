/*
 * Click handler OperationView calls when no deeplink is set.
 */
package com.dratetia.support.cloperationview;

import android.content.Context;

public interface OperationProvider {
    void handleClick(Context context, String link, String id);
}
