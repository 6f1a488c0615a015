package com.dratetia.support.cldata;

import java.util.HashMap;

/** A parameter map that leaves out null keys and values (Retrofit rejects them). */
public class NotNullableMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        if (key == null || value == null) return null;
        return super.put(key, value);
    }
}
