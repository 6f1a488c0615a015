/*
 * Checks the release service for a newer version off the main thread and, when one exists, either
 * shows UpdateDialog or reports it to the callback. checkUpdate, the only public entry, always
 * asks for the dialog. requestUpdate builds the query from the context on the caller's thread,
 * then a new thread does a blocking GET and parses the JSON data object into an UpdateInfo. A
 * static main-looper handler brings the result back to the UI thread. Network, status or parse
 * failures and replies without new_release end silently, with no callback.
 */
package com.dratetia.support.clupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.clutils.helper.HttpRequest;

import org.json.JSONObject;

public class UpdateChecker {
    /**
     * Shared by all calls; dialogs and callbacks must run on the UI thread, and this posts them
     * there from the worker thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 检查发布版本更新。
     * 接口会在有版本更新的时候自动弹出一个确认对话框提示用户升级。
     *
     * @param context 上下文
     * @param appKey  设备 openUDID
     * @param cb      回调
     */
    public static void checkUpdate(Context context, String appKey, UpdateCallbackAdapter cb) {
        // With the dialog on, the result reaches the adapter only through onConfirm,
        // onConfirmWithContext and onCancel, so its final no-op onUpdateAvailable is never needed
        // here.
        requestUpdate(context, true, appKey, cb);
    }

    /**
     * 请求版本更新
     *
     * @param context    上下文
     * @param showDialog 是否弹出更新对话框
     * @param appKey     设备 openUDID
     * @param callback   回调
     */
    private static void requestUpdate(final Context context, final boolean showDialog, final String appKey, final UpdateCallback callback) {
        // A null context means no request and no callback.
        if (context == null) {
            return;
        }

        // Values are appended as they are, building ?os=Android&package=...&appChannel=...; it is
        // final so the worker runnable can capture it.
        final StringBuilder query = new StringBuilder();
        query.append("?os=Android")
                .append("&package=")
                .append(context.getPackageName())
                .append("&appVersion=")
                .append(com.dratetia.support.clutils.utils.AndroidUtils.getVersionName(context))
                .append("&versionCode=")
                .append(com.dratetia.support.clutils.utils.AndroidUtils.getVersionCode(context))
                .append("&openUDID=")
                .append(appKey)
                .append("&appChannel=")
                .append(com.dratetia.support.clutils.utils.AndroidUtils.getChannel(context));

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Filled only when the reply parses; otherwise it keeps its initial values.
                final UpdateInfo updateInfo = new UpdateInfo();
                try {
                    String url = "https://passport.example/app/release" + query.toString();
                    HttpRequest request = HttpRequest.get(url);

                    // A non-OK status skips parsing and leaves updateInfo unfilled.
                    if (request.ok()) {
                        String response = request.body();

                        // optJSONObject yields null for a missing or non-object data field;
                        // optBoolean gives false and optString an empty string for missing keys.
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data != null) {
                            boolean newRelease = data.optBoolean("new_release");
                            boolean forceUpgrade = data.optBoolean("force_upgrade");
                            String versionNumber = data.optString("version_number");
                            String releaseLink = data.optString("release_link");
                            String promptTitle = data.optString("prompt_title");
                            String promptContent = data.optString("prompt_content");
                            String promptCancelButtonText = data.optString("prompt_cancel_button_text");
                            String promptConfirmButtonText = data.optString("prompt_confirm_button_text");
                            String promptInterval = data.optString("prompt_interval");
                            // Fields are copied only after every value is read, so an exception
                            // earlier leaves the object unfilled rather than half-filled.
                            updateInfo.newRelease = newRelease;
                            updateInfo.forceUpgrade = forceUpgrade;
                            updateInfo.versionNumber = versionNumber;
                            updateInfo.releaseLink = releaseLink;
                            updateInfo.promptTitle = promptTitle;
                            updateInfo.promptContent = promptContent;
                            updateInfo.promptCancelButtonText = promptCancelButtonText;
                            updateInfo.promptConfirmButtonText = promptConfirmButtonText;
                            updateInfo.promptInterval = promptInterval;
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Without a new release nothing is posted and the caller hears nothing.
                if (!updateInfo.newRelease) {
                    return;
                }

                if (showDialog) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog uses the caller's context, and its show() skips a
                            // finishing or destroyed Activity.
                            UpdateDialog dialog = new UpdateDialog(context, updateInfo);
                            dialog.setListener(callback);
                            dialog.show();
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only this path null-checks callback; the dialog path passes it on
                            // and UpdateDialog checks it on each click.
                            if (callback != null) {
                                callback.onUpdateAvailable(updateInfo);
                            }
                        }
                    });
                }
            }
        };

        // Each call starts its own thread, so overlapping calls can each end in a dialog.
        new Thread(task).start();
    }
}
