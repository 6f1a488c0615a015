package com.dratetia.support.cldata;

import com.google.gson.Gson;

/** The one Gson used by CLData and its callers. */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
