/*
 * Immutable breakdown of a reward into register, active and total parts plus a receive type, all
 * kept as unparsed Strings. InviteStats holds one of these as its pending reward.
 */
package com.tormeren.duobao.model.main;

public final class RewardSummary {
    private final String register;
    private final String active;
    private final String total;
    private final String receiveType;

    public RewardSummary(String register, String active, String total, String receiveType) {
        this.register = register;
        this.active = active;
        this.total = total;
        this.receiveType = receiveType;
    }

    public final String getActive() {
        return this.active;
    }

    public final String getReceiveType() {
        return this.receiveType;
    }


    public final String getRegister() {
        return this.register;
    }


    public final String getTotal() {
        return this.total;
    }


}
