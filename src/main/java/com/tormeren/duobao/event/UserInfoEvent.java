/*
 * Fieldless event; receivers act on its type only.
 */
package com.tormeren.duobao.event;

public class UserInfoEvent {
}
