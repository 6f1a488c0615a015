package com.dratetia.support.clad.model;

import java.util.Map;

/** Envelope of the supplier-ad list: one ad per zone id. */
public class AdListResponse {

    private Map<String, AdInfo> data;

    public Map<String, AdInfo> getData() {
        return data;
    }
}
