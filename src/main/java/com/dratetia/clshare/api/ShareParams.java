package com.dratetia.clshare.api;

import android.content.Context;

/**
 * 配置参数
 */
public class ShareParams {
    private final Context context;
    private String url;

    //shareType
    private final WeiboConfig miniProgram;
    private final QqConfig imageContent;
    private final WechatConfig linkContent;

    private String title;

    private ShareParams(Builder builder) {
        context = builder.context;
        imageContent = builder.imageContent;
        miniProgram = builder.miniProgram;
        linkContent = builder.linkContent;

        title = builder.title;
        url = builder.url;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public WeiboConfig getMiniProgram(){
        return miniProgram;
    }

    public QqConfig getImageContent() {
        return imageContent;
    }

    public WechatConfig getLinkContent() {
        return linkContent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Maps a share type code to the config it needs. Codes 1 and 32 need miniProgram, 2 needs
     * imageContent, and 4, 8 and 16 need linkContent. Any other code returns false.
     */
    public boolean hasContent(int shareType) {
        switch (shareType) {
            case 1:
            case 32:
                return miniProgram != null;
            case 2:
                return imageContent != null;
            case 4:
            case 8:
            case 16:
                return linkContent != null;
            default:
                return false;
        }
    }

    /**
     * 单分享内容的配置类
     */
    public static class Builder {
        private Context context;

        private WeiboConfig miniProgram;
        private WechatConfig linkContent;
        private QqConfig imageContent;

        private String title;
        String url;

        /**
         * Keeps the application context so the params never hold an Activity. A null context
         * throws here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Each call replaces the previous link content.
         */
        public Builder setLinkContent(String url, String title) {
            linkContent = new WechatConfig(url, title);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public ShareParams build() {
            return new ShareParams(this);
        }
    }
}
