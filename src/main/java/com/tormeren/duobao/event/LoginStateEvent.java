package com.tormeren.duobao.event;

/**
 * Unlike BrowserRefreshEvent, value is public and can be changed after construction.
 */
public class LoginStateEvent {

    public int value;


    public LoginStateEvent(int value) {
        this.value = value;
    }

}
