/*
 * Builds share parameters from the model into one ShareData kept by the channel and hands them to
 * the ShareApi singleton with the fixed code 32. Listener events are reported under this channel's
 * own constant: start before the call, then success, cancel or error from the callback.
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
 * QQ 空间分享
 */
public class QzoneChannel extends ShareHandler {

    private Activity activity;
    /**
     * Reused across calls, so values from an earlier model stay in place wherever a later model
     * leaves title, content, link or image empty.
     */
    private ShareData shareParams;

    public QzoneChannel(Activity activity) {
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
        // A bitmap id above zero takes priority; otherwise a non-empty image string becomes the
        // image URL, and with neither the previous image setting stays.
        if (model.getBitmapId() > 0) {
            shareParams.setImageResId(model.getBitmapId());
        } else if (!TextUtils.isEmpty(model.getImg())) {
            shareParams.setImageUrl(model.getImg());
        }

        // Guarded because the inherited listener may be unset; sharing still proceeds without it.
        if (listener != null) {
            listener.onShareStart(EnumShareChannel.TYPE_QQ_ZONE);
        }

        ShareApi.getInstance().share(activity, 32, shareParams, new ShareCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onShareSuccess(EnumShareChannel.TYPE_QQ_ZONE);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareCancel(EnumShareChannel.TYPE_QQ_ZONE);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // errCode and message are not passed on, so callers cannot tell error causes
                // apart.
                if (listener != null) {
                    listener.onShareError(EnumShareChannel.TYPE_QQ_ZONE);
                }
            }
        });
    }

}
