package com.tormeren.duobao.event;

/**
 * Has no fields: posted when the login reward amount was cached.
 */
public class LoginRewardEvent {
}
