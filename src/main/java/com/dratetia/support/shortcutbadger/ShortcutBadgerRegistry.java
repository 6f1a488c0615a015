/*
 * Static registry holding an ordered list of launcher badge strategy classes and the app's
 * launcher component. The class list is filled once when the class loads. initLauncherComponent
 * resolves the launcher class name against the app package and stores the result.
 */
package com.dratetia.support.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy1;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy2;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy3;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy4;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy5;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy6;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy7;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy8;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy9;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy10;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy11;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy12;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy13;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy14;
import com.dratetia.support.shortcutbadger.impl.LauncherBadgeStrategy15;

import java.util.LinkedList;
import java.util.List;

/**
 * 角标实现类注册
 **/
public final class ShortcutBadgerRegistry {

    /**
     * Set by the first initLauncherComponent call and never cleared.
     */
    private static ComponentName launcherComponent;

    /**
     * Insertion order is not numeric order. Keep the static block's order when adding strategies,
     * since the list holds them in that order.
     */
    private static final List<Class<? extends Object>> badgerClasses = new LinkedList<>();

    private static final Object lock = new Object();

    static {
        badgerClasses.add(LauncherBadgeStrategy1.class);
        badgerClasses.add(LauncherBadgeStrategy2.class);
        badgerClasses.add(LauncherBadgeStrategy3.class);
        badgerClasses.add(LauncherBadgeStrategy8.class);
        badgerClasses.add(LauncherBadgeStrategy7.class);
        badgerClasses.add(LauncherBadgeStrategy15.class);
        badgerClasses.add(LauncherBadgeStrategy4.class);
        badgerClasses.add(LauncherBadgeStrategy6.class);
        badgerClasses.add(LauncherBadgeStrategy11.class);
        badgerClasses.add(LauncherBadgeStrategy10.class);
        badgerClasses.add(LauncherBadgeStrategy14.class);
        badgerClasses.add(LauncherBadgeStrategy12.class);
        badgerClasses.add(LauncherBadgeStrategy13.class);
        badgerClasses.add(LauncherBadgeStrategy5.class);
        badgerClasses.add(LauncherBadgeStrategy9.class);
    }

    public static void initLauncherComponent(Context context, String launcherClassName) {
        // The first call wins; later calls with a different class name are ignored.
        if (null != launcherComponent) {
            return;
        }
        String packageName = context.getPackageName();
        ComponentName componentName;
        // A leading '.' means the class name is relative to the package.
        if (launcherClassName.charAt(0) == '.') {
            componentName = new ComponentName(packageName, packageName + launcherClassName);
        } else {
            // A name without a leading dot is used as the full class name, inside this app's
            // package.
            componentName = new ComponentName(packageName, launcherClassName);
        }
        ShortcutBadgerRegistry.launcherComponent = componentName;
    }
}
