/*
 * Holds the page class PageActivity uses when the intent names none.
 */
package com.dratetia.libraries.clui.page;

public class PageDefaults {

    public static final Class<? extends PageLifecycle> defaultPage = EmptyPage.class;
}
