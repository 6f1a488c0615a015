package com.dratetia.libraries.clui.page;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages alive now, from creation to destruction of their activity.
 */
public final class PageRegistry {

    private static final List<PageLifecycle> PAGES = new ArrayList<>();

    private PageRegistry() {
    }

    public static synchronized void register(PageLifecycle page) {
        PAGES.add(page);
    }

    public static synchronized void unregister(PageLifecycle page) {
        PAGES.remove(page);
    }
}
