/*
 * Shares the model through the ShareApi singleton with the fixed code 8, using one ShareData
 * created with the channel and refilled on each call. This channel never sets mini-program fields,
 * so it sends whatever defaults ShareData holds. Listener events follow the same order as the
 * other channels: start first, then one of success, cancel or error from the callback.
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
 * 微信朋友圈分享
 */

public class WeixinCircleChannel extends ShareHandler {

    private Activity activity;
    /**
     * Long-lived across calls; only non-empty model values replace its fields, so blanks in a
     * later model keep earlier values.
     */
    private ShareData shareParams;

    public WeixinCircleChannel(Activity activity) {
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
        // A bitmap id above zero is preferred; e.g. id 0 with img "b.png" sends "b.png" as the
        // image URL.
        if (model.getBitmapId() > 0) {
            shareParams.setImageResId(model.getBitmapId());
        } else if (!TextUtils.isEmpty(model.getImg())) {
            shareParams.setImageUrl(model.getImg());
        }

        // The inherited listener is optional, so each event is guarded against null.
        if (listener != null) {
            listener.onShareStart(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
        }

        ShareApi.getInstance().share(activity, 8, shareParams, new ShareCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onShareSuccess(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareCancel(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // The API's error code and message are discarded here.
                if (listener != null) {
                    listener.onShareError(EnumShareChannel.TYPE_WEIXIN_CIRCLE);
                }
            }
        });

    }
}
