/*
 * Read-only event carrying one int, set in the constructor and read through getValue.
 */
package com.tormeren.duobao.event;

public class BrowserRefreshEvent {

    private int value;


    public BrowserRefreshEvent(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }

}
