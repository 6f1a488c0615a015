package com.dratetia.clshare.api;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * 分享结果信息回调
 */
public interface ShareCallback {

    /**
     * 分享成功
     */
    void onSuccess(@Nullable Bundle data);

    /**
     * 分享失败 , 回调错误码和错误信息
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);

    /**
     * 取消分享
     */
    void onCancel();
}
