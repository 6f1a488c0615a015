/*
 * Fills a reusable ShareData from the model, passes it to the ShareApi singleton with the fixed
 * code 1, and relays start, success, cancel and error to the inherited listener under this
 * channel's constant. One ShareData is created per channel and reused by every share call.
 */
package com.tormeren.duobao.common.share.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormeren.duobao.common.share.EnumShareChannel;
import com.tormeren.duobao.common.share.ShareHandler;
import com.tormeren.duobao.common.share.model.ShareModel;
import com.dratetia.clshare.api.ShareApi;
import com.dratetia.clshare.api.ShareCallback;
import com.dratetia.clshare.result.ShareData;

/**
 * QQ分享
 */
public class QQChannel extends ShareHandler {

    private Activity activity;
    /**
     * Fields are set only when the model has a value, and this object lives as long as the
     * channel, so an empty title, content, link or image in a later call keeps the earlier call's
     * value.
     */
    private ShareData shareParams;

    public QQChannel(Activity activity) {
        this.activity = activity;

        shareParams = new ShareData();
    }

    @Override
    public void share(ShareModel model) {
        if (model == null) {
            return;
        }

        if (!TextUtils.isEmpty(model.getTitle())) {
            shareParams.setTitle(model.getTitle());
        }

        if (!TextUtils.isEmpty(model.getContent())) {
            shareParams.setContent(model.getContent());
        }

        if (!TextUtils.isEmpty(model.getLink())) {
            shareParams.setLink(model.getLink());
        }

        // A positive bitmap resource id wins; the image string is used only when the id is 0 or
        // below, e.g. id 0 with img "a.jpg" sets the image URL.
        if (model.getBitmapId() > 0) {
            shareParams.setImageResId(model.getBitmapId());
        } else if (!TextUtils.isEmpty(model.getImg())) {

            shareParams.setImageUrl(model.getImg());
        }

        // The start event fires before ShareApi is called, so it comes before any outcome event.
        if (listener != null) {
            listener.onShareStart(EnumShareChannel.TYPE_QQ);
        }

        ShareApi.getInstance().share(activity, 1, shareParams, new ShareCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onShareSuccess(EnumShareChannel.TYPE_QQ);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareCancel(EnumShareChannel.TYPE_QQ);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // The error code and message are dropped; the listener receives only the channel
                // constant.
                if (listener != null) {
                    listener.onShareError(EnumShareChannel.TYPE_QQ);
                }
            }
        });
    }

}
