/*
 * Decides whether a Context can no longer be used, unwrapping ContextWrapper layers until it
 * reaches an Application, an Activity or a plain Context.
 */
package com.dratetia.support.ad.pangolin.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public final class ContextUtils {

    public static final <T extends Context> boolean isContextInvalid(T context) {
        boolean isInvalid = true;
        // Application and Activity both extend ContextWrapper, so they must be tested before the
        // unwrapping branch; otherwise they would be unwrapped instead of judged directly.
        if (context instanceof Application) {
            isInvalid = false;
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so on older devices the check relies on
            // isFinishing alone.
            if (!activity.isFinishing() && (Build.VERSION.SDK_INT >= 17 ? !activity.isDestroyed() : true)) {
                isInvalid = false;
            }
        } else if (!(context instanceof ContextWrapper)) {
            // A null context reaches this branch, because null is an instance of nothing, and it
            // stays invalid; a wrapper whose base is null ends here the same way.
            if (context != null) {
                isInvalid = false;
            }
        } else {
            // check the wrapped base context
            isInvalid = ContextUtils.isContextInvalid(((ContextWrapper) context).getBaseContext());
        }
        return isInvalid;
    }

}
