/*
 * Copies the model's title, content, link and image into a long-lived ShareData and shares it
 * through the ShareApi singleton with the fixed code 2. The outcome is reported to the inherited
 * listener, if set, under this channel's constant, with the start event sent before the API call.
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
 * 新浪微博分享
 */
public class SinaChannel extends ShareHandler {

    private Activity activity;
    /**
     * Created once in the constructor; because only non-empty model values overwrite it, older
     * values remain for any field a later model leaves blank.
     */
    private ShareData shareParams;

    public SinaChannel(Activity activity) {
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
        // The resource id is checked first; e.g. id 5 with an image string set uses id 5 and
        // ignores the string.
        if (model.getBitmapId() > 0) {
            shareParams.setImageResId(model.getBitmapId());
        } else if (!TextUtils.isEmpty(model.getImg())) {
            shareParams.setImageUrl(model.getImg());
        }

        // Sent before sharing starts so the listener can react before any outcome arrives.
        if (listener != null) {
            listener.onShareStart(EnumShareChannel.TYPE_SINA);
        }

        ShareApi.getInstance().share(activity, 2, shareParams, new ShareCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onShareSuccess(EnumShareChannel.TYPE_SINA);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareCancel(EnumShareChannel.TYPE_SINA);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // Only the channel constant is reported; the error code and message from the API
                // are discarded.
                if (listener != null) {
                    listener.onShareError(EnumShareChannel.TYPE_SINA);
                }
            }
        });
    }
}
