/*
 * Read-only holder of a tab's title, subtitle, url and badge strings, exposed only through final
 * getters.
 */
package com.dratetia.libraries.clui.tab;

public class TabInfo {

    private String title;
    private String subtitle;
    private String url;
    private String badge;


    public final String getTitle() {
        return title;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getUrl() {
        return url;
    }

    public final String getBadge() {
        return badge;
    }
}
