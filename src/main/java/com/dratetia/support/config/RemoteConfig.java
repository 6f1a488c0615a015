package com.dratetia.support.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Online parameters by namespace and key, answered from the local defaults; a key without a
 * value gives null (callers treat that as "not configured").
 */
public class RemoteConfig {

    /** The namespace of the one-argument getter. */
    public static final String DEFAULT_NAMESPACE = "default";

    private static final RemoteConfig INSTANCE = new RemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private Context context;
    private String appId;

    private RemoteConfig() {
        // The privacy agreement is at version 1 until the configuration says otherwise.
        defaults.put(key(DEFAULT_NAMESPACE, "qcq_privacy_agreement_version"), "1");
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    private static String key(String namespace, String key) {
        return namespace + "/" + key;
    }

    public synchronized String getString(String namespace, String key) {
        return defaults.get(key(namespace, key));
    }

    public String getString(String key) {
        return getString(DEFAULT_NAMESPACE, key);
    }
}
