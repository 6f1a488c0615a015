package com.dratetia.support.courier;

import android.content.Context;
import android.util.Log;

import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.handler.CourierCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the courier services of the app: each class named in the app's string-array
 * "courier_services" that carries @CourierExported is created once and kept under its exported
 * name. Classes asked for by type and not exported (module clients) are created on first use.
 */
public final class ServiceManager {
    private static final String TAG = "Courier";
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<String, Object> services = new LinkedHashMap<>();
    private final Map<Class<?>, Object> clients = new LinkedHashMap<>();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    synchronized void load(Context context) {
        if (!services.isEmpty()) {
            return;
        }
        int id = context.getResources().getIdentifier("courier_services", "array", context.getPackageName());
        if (id == 0) {
            return;
        }
        for (String name : context.getResources().getStringArray(id)) {
            try {
                Class<?> cls = Class.forName(name);
                CourierExported exported = cls.getAnnotation(CourierExported.class);
                if (exported != null) {
                    services.put(exported.value(), cls.newInstance());
                }
            } catch (Exception e) {
                Log.w(TAG, "courier service " + name + " not loaded", e);
            }
        }
    }

    synchronized Iterable<Object> services() {
        return new java.util.ArrayList<>(services.values());
    }

    /**
     * Tells every exported service that the app has started.
     */
    public void start() {
        for (Object service : services()) {
            if (service instanceof CourierCallback) {
                ((CourierCallback) service).onAppStart();
            }
        }
    }

    /**
     * The exported service under this name, or null.
     */
    public synchronized Object getService(String name) {
        return services.get(name);
    }

    /**
     * The exported service of this type; otherwise a client of this type, created once.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        for (Object service : services.values()) {
            if (type.isInstance(service)) {
                return (T) service;
            }
        }
        Object client = clients.get(type);
        if (client == null) {
            try {
                client = type.newInstance();
                clients.put(type, client);
            } catch (Exception e) {
                Log.w(TAG, "no courier service " + type.getName(), e);
                return null;
            }
        }
        return (T) client;
    }
}
