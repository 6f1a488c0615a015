package com.dratetia.libraries.clui.text.emoji;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the emoji files unpacked by EmojiLoader (true once a file is on disk).
 */
public final class EmojiCache {

    public static final Map<String, Boolean> loadedEmojis = new ConcurrentHashMap<>();

    private EmojiCache() {
    }
}
