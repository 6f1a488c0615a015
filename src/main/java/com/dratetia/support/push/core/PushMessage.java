/*
 * Holds a custom message's text and its string extras, which are null when the JSON did not parse.
 */
package com.dratetia.support.push.core;

import androidx.annotation.Nullable;

import java.util.Map;

public class PushMessage {
    private String content;
    private Map<String, String> extras;

    public PushMessage(String content, @Nullable Map<String, String> extras) {
        this.content = content;
        this.extras = extras;
    }
}
