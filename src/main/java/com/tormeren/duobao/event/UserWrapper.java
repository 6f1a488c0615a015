/*
 * Holds the given UserInfo reference, null included, in a public mutable field.
 */
package com.tormeren.duobao.event;

import com.tormeren.duobao.model.user.UserInfo;

public class UserWrapper {
    public UserInfo user;


    public UserWrapper(UserInfo user) {
        this.user = user;
    }
}
