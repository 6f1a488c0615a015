package com.tormeren.duobao;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: the phone's QQ, Qzone and Weibo apps, installed, each taking a text or picture share (ACTION_SEND). */
public final class ShareTargets {
    private ShareTargets() {
    }

    public static void install(Application app) throws IntentFilter.MalformedMimeTypeException {
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.qzone", "com.sina.weibo"}) {
            ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
            IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
            send.addCategory(Intent.CATEGORY_DEFAULT);
            send.addDataType("text/plain");
            send.addDataType("image/*");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, send);
        }
    }
}
