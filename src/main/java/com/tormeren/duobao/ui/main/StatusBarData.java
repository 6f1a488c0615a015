/*
 * Immutable value pairing a status bar background color with whether the bar is light; equals and
 * hashCode use both fields.
 */
package com.tormeren.duobao.ui.main;

import androidx.annotation.NonNull;

public final class StatusBarData {

    private final int backgroundColor;
    private final boolean lightStatusBar;

    public StatusBarData(int backgroundColor, boolean lightStatusBar) {
        this.backgroundColor = backgroundColor;
        this.lightStatusBar = lightStatusBar;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof StatusBarData) {
                StatusBarData other = (StatusBarData) o;
                return this.backgroundColor == other.backgroundColor && this.lightStatusBar == other.lightStatusBar;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so bg 5 with light true hashes to 5 * 31 + 1 =
        // 156.
        int result = Integer.hashCode(this.backgroundColor);
        result = result * 31 + (this.lightStatusBar ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Readable form for logs, e.g. StatusBarData(bg=5, isLight=true).
        return "StatusBarData(bg=" + this.backgroundColor + ", isLight=" + this.lightStatusBar + ")";
    }


}
