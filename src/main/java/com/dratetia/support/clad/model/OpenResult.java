package com.dratetia.support.clad.model;

/** Answer of a click-link resolve: code 0 carries the link data. */
public class OpenResult {

    public int code;
    public LinkData data;

    /** The resolved link, handed to the caller as it came. */
    public static class LinkData {
    }
}
