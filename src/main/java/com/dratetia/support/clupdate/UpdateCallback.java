package com.dratetia.support.clupdate;

import android.content.Context;

interface UpdateCallback {
    /**
     * 检查到应用有可更新发布版本
     *
     * @param updateInfo 软件包版本信息
     */
    void onUpdateAvailable(UpdateInfo updateInfo);

    /**
     * 当更新提示框中点确认按钮后触发
     *
     * @param updateInfo 更新包版本信息
     */
    void onConfirm(UpdateInfo updateInfo);

    /**
     * Called from the cancel button only, which a forced upgrade hides.
     */
    void onCancel(UpdateInfo info);

    /**
     * 当更新提示框中点确认按钮后触发，附带对话框的 Context
     */
    void onConfirmWithContext(Context context, UpdateInfo updateInfo);
}
