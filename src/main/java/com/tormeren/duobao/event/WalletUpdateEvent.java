package com.tormeren.duobao.event;

/**
 * Has no fields: posted when the stored wallet values changed.
 */
public class WalletUpdateEvent {
}
