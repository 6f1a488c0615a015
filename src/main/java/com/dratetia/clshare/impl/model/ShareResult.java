/*
 * Read-only result of a share: an integer code, a message and the EnumShareChannel, each exposed
 * only through a final getter.
 */
package com.dratetia.clshare.impl.model;

import com.tormeren.duobao.common.share.EnumShareChannel;

public final class ShareResult {
    private int code;
    private String message;
    private EnumShareChannel channel;

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final EnumShareChannel getChannel() {
        return channel;
    }
}
