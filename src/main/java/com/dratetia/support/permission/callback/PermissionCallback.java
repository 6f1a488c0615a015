package com.dratetia.support.permission.callback;

import com.dratetia.support.permission.model.PermissionItem;

import java.util.List;

/**
 * Result of {@link com.dratetia.support.permission.PermissionManager#request}: exactly one of
 * onGranted (all granted), onDenied, onNeverAskAgain (some denied with "don't ask again") or
 * onCancel (no screen to ask on).
 */
public abstract class PermissionCallback {

    public void onRequestStart() {
    }

    public void onCancel() {
    }

    public void onGranted(List<PermissionItem> granted) {
    }

    public void onDenied(List<PermissionItem> denied) {
    }

    public void onNeverAskAgain(List<PermissionItem> blocked) {
    }
}
