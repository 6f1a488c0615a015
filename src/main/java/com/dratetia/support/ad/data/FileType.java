package com.dratetia.support.ad.data;

/**
 * Type of a preloaded resource file, stored as text in resource_index.
 */
public enum FileType {
    One("1"), Two("2"), Other("0");

    public final String value;

    FileType(String value) {
        this.value = value;
    }
}
