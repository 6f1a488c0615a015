/*
 * Holds the settings for one share, set through the nested Builder: an application Context,
 * optional app credentials for each channel, a title and a url. Callers chain Builder setters and
 * then call build(), which copies the builder's fields once. After that the object exposes only
 * getters. hasContent lets a caller check whether the config for a given share type code was
 * supplied before using it.
 */
package com.dratetia.clshare.api;

import android.content.Context;

/**
 * 配置参数
 */
public class ShareParams {
    /**
     * Always the application context, because Builder converts whatever Context it was given.
     */
    private final Context context;
    private String url;

    //shareType
    private final WeiboConfig weiboConfig;
    /**
     * Each channel config stays null unless its Builder setter was called; hasContent reads these
     * nulls.
     */
    private final QqConfig qqConfig;
    private final WechatConfig wechatConfig;

    private String title;

    private ShareParams(Builder builder) {
        context = builder.context;
        qqConfig = builder.qqConfig;
        weiboConfig = builder.weiboConfig;
        wechatConfig = builder.wechatConfig;

        title = builder.title;
        url = builder.url;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public WeiboConfig getWeiboConfig(){
        return weiboConfig;
    }

    public QqConfig getQqConfig() {
        return qqConfig;
    }

    public WechatConfig getWechatConfig() {
        return wechatConfig;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Maps a share type code to the config it needs. Codes 1 and 32 need qqConfig, 2 needs
     * weiboConfig, and 4, 8 and 16 need wechatConfig. Any other code returns false.
     */
    public boolean hasContent(int shareType) {
        switch (shareType) {
            case 1:
            case 32:
                return qqConfig != null;
            case 2:
                return weiboConfig != null;
            case 4:
            case 8:
            case 16:
                return wechatConfig != null;
            default:
                return false;
        }
    }

    /**
     * 单分享内容的配置类
     */
    public static class Builder {
        private Context context;

        private WeiboConfig weiboConfig;
        private WechatConfig wechatConfig;
        private QqConfig qqConfig;

        private String title;
        String url;

        public Builder(Context context) {
            // Keeps the application context instead of the given one, so a stored ShareParams does
            // not hold on to an Activity; a null context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        /**
         * Each call replaces the previous WeChat app id and secret.
         */
        public Builder setWechat(String appId, String appSecret) {
            wechatConfig = new WechatConfig(appId, appSecret);
            return this;
        }

        /**
         * Like setWechat, each call replaces any earlier qq config.
         */
        public Builder setQq(String appId, String appSecret) {
            qqConfig = new QqConfig(appId, appSecret);
            return this;
        }

        public Builder setWeibo(String appKey, String appSecret, String redirectUrl) {
            weiboConfig = new WeiboConfig(appKey, appSecret, redirectUrl);
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * Each call makes a new ShareParams from the builder's current values. A channel whose
         * setter was never called leaves hasContent false for its type codes.
         */
        public ShareParams build() {
            return new ShareParams(this);
        }
    }
}
