package com.tormeren.duobao.common.share;

/**
 * Kind of content being shared; the dialog only passes it on to its listeners, and no caller
 * names a value yet.
 */
public enum EnumShareType {
}
