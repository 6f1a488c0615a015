/*
 * Immutable view of one user's display data: nickname, avatar, today's and total contributed
 * money, last active time and a status description, all kept as Strings.
 */
package com.tormeren.duobao.model.main;

public final class UserProfile {
    private final String nickName;
    private final String avatar;
    private final String todayContributeMoney;
    private final String totalContributeMoney;
    private final String lastActiveTime;
    private final String statusDesc;


    /**
     * Stores each argument as given and parses or validates nothing, so a null comes back from the
     * matching getter and money values stay text for the caller to format.
     */
    public UserProfile(String nickName, String avatar, String todayContributeMoney, String totalContributeMoney, String lastActiveTime, String statusDesc) {
        this.nickName = nickName;
        this.avatar = avatar;
        this.todayContributeMoney = todayContributeMoney;
        this.totalContributeMoney = totalContributeMoney;
        this.lastActiveTime = lastActiveTime;
        this.statusDesc = statusDesc;
    }

    public final String getAvatar() {
        return this.avatar;
    }


    public final String getNickName() {
        return this.nickName;
    }


    public final String getTodayContributeMoney() {
        return this.todayContributeMoney;
    }


    public final String getTotalContributeMoney() {
        return this.totalContributeMoney;
    }


    public final String getLastActiveTime() {
        return this.lastActiveTime;
    }


    public final String getStatusDesc() {
        return this.statusDesc;
    }
}
