package com.dratetia.support.permission.model;

/** One runtime permission of a request. */
public class PermissionItem {

    public final String permission;

    public PermissionItem(String permission) {
        this.permission = permission;
    }
}
