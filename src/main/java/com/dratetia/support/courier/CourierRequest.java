package com.dratetia.support.courier;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One routed request or result: the target module and page, the extras for the page, and named
 * values.
 */
public class CourierRequest {
    private final String module;
    private final String page;
    private final Bundle extras;
    private final Map<String, Object> params;

    private CourierRequest(Builder builder) {
        this.module = builder.module;
        this.page = builder.page;
        this.extras = builder.extras;
        this.params = builder.params;
    }

    public String getModule() {
        return module;
    }

    public String getPage() {
        return page;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public static class Builder {
        private String module;
        private String page;
        private Bundle extras;
        private final Map<String, Object> params = new LinkedHashMap<>();

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder extras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public CourierRequest build() {
            return new CourierRequest(this);
        }
    }
}
