package com.tormeren.duobao;

import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The build's own check: every class that the manifest names resolves in the build. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void everyComponentResolves() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        List<ComponentInfo> all = new ArrayList<>();
        for (ComponentInfo[] group : new ComponentInfo[][]{info.activities, info.services, info.receivers, info.providers}) {
            if (group != null) all.addAll(Arrays.asList(group));
        }
        List<String> missing = new ArrayList<>();
        String app = info.applicationInfo.className;
        if (app != null) all.add(new ActivityInfo() {{ name = app; }});
        for (ComponentInfo c : all) {
            try {
                Class.forName(c.name);
            } catch (ClassNotFoundException e) {
                missing.add(c.name);
            }
        }
        assertEquals("manifest names classes that are not in the build", new ArrayList<String>(), missing);
    }
}
