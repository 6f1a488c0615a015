package com.tormeren.duobao;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: the phone's package installer, which opens an APK (ACTION_VIEW of the APK type). */
public final class PackageInstaller {
    public static final String APK = "application/vnd.android.package-archive";

    private PackageInstaller() {
    }

    public static void install(Application app) throws IntentFilter.MalformedMimeTypeException {
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }
}
