/*
 * Maps the model onto a reused ShareData, including optional mini-program fields, and shares it
 * through the ShareApi singleton with the fixed code 4. Start, success, cancel and error go to the
 * inherited listener under this channel's constant. Unlike title, content, link and image, which
 * are written only when non-empty and so can carry over from an earlier call, the mini-program
 * settings are rewritten on every call.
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
 * 微信分享
 */

public class WeixinChannel extends ShareHandler {

    private Activity activity;
    /**
     * Kept for the channel's lifetime and reused, so fields not overwritten in a call keep their
     * earlier values.
     */
    private ShareData shareParams;

    public WeixinChannel(Activity activity) {
        this.activity = activity;
        shareParams = new ShareData();
    }

    @Override
    public void share(ShareModel shareModel) {
        if (shareModel == null) {
            return;
        }

        // Mini-program mode is switched on only when an id is given, and the path is copied as is,
        // even if empty. Without an id the mode is turned off and the id and path are cleared.
        if (!TextUtils.isEmpty(shareModel.miniProgramId)) {
            shareParams.setMiniProgram(true);
            shareParams.miniProgramId = shareModel.miniProgramId;
            shareParams.miniProgramPath = shareModel.miniProgramPath;
        } else {
            shareParams.setMiniProgram(false);
            shareParams.miniProgramId = null;
            shareParams.miniProgramPath = null;
        }

        if (!TextUtils.isEmpty(shareModel.getTitle())) {
            shareParams.setTitle(shareModel.getTitle());
        }

        if (!TextUtils.isEmpty(shareModel.getContent())) {
            shareParams.setContent(shareModel.getContent());
        }

        if (!TextUtils.isEmpty(shareModel.getLink())) {
            shareParams.setLink(shareModel.getLink());
        }
        // A positive bitmap id beats the image string; the string is used only when the id is 0 or
        // below.
        if (shareModel.getBitmapId() > 0) {
            shareParams.setImageResId(shareModel.getBitmapId());
        } else if (!TextUtils.isEmpty(shareModel.getImg())) {
            shareParams.setImageUrl(shareModel.getImg());
        }

        // Fires before ShareApi is called, so it precedes success, cancel or error.
        if (listener != null) {
            listener.onShareStart(EnumShareChannel.TYPE_WEIXIN);
        }

        ShareApi.getInstance().share(activity, 4, shareParams, new ShareCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (listener != null) {
                    listener.onShareSuccess(EnumShareChannel.TYPE_WEIXIN);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShareCancel(EnumShareChannel.TYPE_WEIXIN);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                // The error code and message are not forwarded; the listener sees only the
                // channel.
                if (listener != null) {
                    listener.onShareError(EnumShareChannel.TYPE_WEIXIN);
                }
            }
        });
    }

}
