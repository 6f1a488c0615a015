/*
 * One entry in the share grid: the icon resource and label the adapter shows, and the channel
 * passed to the click listener when the entry is tapped.
 */
package com.tormeren.duobao.common.share.model;

import com.tormeren.duobao.common.share.EnumShareChannel;

/**
 * 分享项
 *
 */
public class ShareItem {

    /** logo */
    private int iconRes;

    /** 文字信息 */
    private String text;

    /** 渠道 */
    private EnumShareChannel channel;


    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public EnumShareChannel getChannel() {
        return channel;
    }

    public void setChannel(EnumShareChannel channel) {
        this.channel = channel;
    }

}
