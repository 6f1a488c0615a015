/*
 * Immutable snapshot of invite statistics: friend counts, today's increase, money totals, the
 * pending money and its types, and a nested RewardSummary for the pending reward. Every count and
 * amount is kept as the String passed to the constructor, so callers must parse it before doing
 * arithmetic. Nothing is validated or defaulted.
 */
package com.tormeren.duobao.model.main;

public final class InviteStats {
    private final String friendNum;
    private final RewardSummary waitReceiveReward;
    private final String totalNum;
    private final String todayIncreaseNum;
    private final String totalMoney;
    private final String waitReceiveMoney;
    private final String waitReceiveTypes;


    /**
     * Assigns each argument unchanged, so a null passed here is returned as null by the matching
     * getter.
     */
    public InviteStats(String friendNum, RewardSummary waitReceiveReward, String totalNum, String todayIncreaseNum, String totalMoney, String waitReceiveMoney, String waitReceiveTypes) {
        this.friendNum = friendNum;
        this.waitReceiveReward = waitReceiveReward;
        this.totalNum = totalNum;
        this.todayIncreaseNum = todayIncreaseNum;
        this.totalMoney = totalMoney;
        this.waitReceiveMoney = waitReceiveMoney;
        this.waitReceiveTypes = waitReceiveTypes;
    }

    public final String getFriendNum() {
        return this.friendNum;
    }


    public final RewardSummary getWaitReceiveReward() {
        return this.waitReceiveReward;
    }


    public final String getTodayIncreaseNum() {
        return this.todayIncreaseNum;
    }


    public final String getTotalMoney() {
        return this.totalMoney;
    }

    public final String getTotalNum() {
        return this.totalNum;
    }


    public final String getWaitReceiveMoney() {
        return this.waitReceiveMoney;
    }


    public final String getWaitReceiveTypes() {
        return this.waitReceiveTypes;
    }


}
