/*
 * Copies the model's link to the system clipboard and confirms with a short toast, choosing the
 * clipboard API by platform level inside share.
 */
package com.tormeren.duobao.common.share.channel;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.tormeren.duobao.common.share.ShareHandler;
import com.tormeren.duobao.common.share.model.ShareModel;

/**
 * 复制链接到剪切板
 */

public class CopyLinkChannel extends ShareHandler {

    private Context context;

    public CopyLinkChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareModel data) {
        // A null model returns before any clipboard call, so no toast is shown.
        if (data == null) {
            return;
        }
        // API levels up to 10 offer only the text clipboard, so setText is used there; newer
        // levels take a ClipData labelled "ClShare".
        if (Build.VERSION.SDK_INT <= 10) {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            clipboardManager.setText(data.getLink());
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService
                    (Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("ClShare", data.getLink()));
        }
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
