package com.dratetia.support.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dratetia.support.courier.handler.CourierCallback;

import java.util.Map;

/**
 * Router between the app's modules. setup (from the Application) loads the exported services and
 * tells them the app's scheme; init (from the main screen) tells them the app has started.
 * startActivity opens the page named by a request: an exported service may take the request
 * ("scheme://module/page"), otherwise the app's string-array "courier_routes" maps
 * "module/page" to an Activity class.
 */
public final class Courier {
    private static final String TAG = "Courier";
    private static final Courier INSTANCE = new Courier();

    private Environment environment;

    private Courier() {
    }

    public static Courier getInstance() {
        return INSTANCE;
    }

    public synchronized void setup(Context context) {
        if (environment != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        environment = new Environment(app, appString(app, "courier_scheme"));
        ServiceManager.getInstance().load(app);
        for (Object service : ServiceManager.getInstance().services()) {
            if (service instanceof CourierCallback) {
                ((CourierCallback) service).onApplication(environment.getScheme());
            }
        }
    }

    public void init() {
        ServiceManager.getInstance().start();
    }

    public Environment getEnvironment() {
        return environment;
    }

    public <T> T getService(Class<T> type) {
        return ServiceManager.getInstance().getService(type);
    }

    /**
     * Returns false when no service and no route takes the request.
     */
    public boolean startActivity(Context context, CourierRequest request) {
        setup(context);
        Bundle extras = new Bundle();
        if (request.getExtras() != null) {
            extras.putAll(request.getExtras());
        }
        for (Map.Entry<String, Object> e : request.getParams().entrySet()) {
            Object v = e.getValue();
            if (v instanceof Integer) {
                extras.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Boolean) {
                extras.putBoolean(e.getKey(), (Boolean) v);
            } else if (v != null) {
                extras.putString(e.getKey(), String.valueOf(v));
            }
        }
        Uri uri = new Uri.Builder().scheme(environment.getScheme()).authority(request.getModule())
                .path(request.getPage()).build();
        for (Object service : ServiceManager.getInstance().services()) {
            if (service instanceof CourierCallback
                    && ((CourierCallback) service).handleUriWithExtras(context, uri, extras)) {
                return true;
            }
        }
        String target = route(context, request.getModule() + "/" + request.getPage());
        if (target == null) {
            Log.w(TAG, "no route for " + uri);
            return false;
        }
        try {
            Class.forName(target);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "route target missing: " + target);
            return false;
        }
        Intent intent = new Intent().setClassName(context, target).putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static String route(Context context, String key) {
        int id = context.getResources().getIdentifier("courier_routes", "array", context.getPackageName());
        if (id == 0) {
            return null;
        }
        for (String line : context.getResources().getStringArray(id)) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return null;
    }

    private static String appString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static class Environment {
        private final Context applicationContext;
        private final String scheme;

        Environment(Context applicationContext, String scheme) {
            this.applicationContext = applicationContext;
            this.scheme = scheme;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public String getScheme() {
            return scheme;
        }
    }
}
