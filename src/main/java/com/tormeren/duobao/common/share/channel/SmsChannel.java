/*
 * Opens a messaging app through an "sms:" view intent, with the model's content plus a fixed
 * suffix as the body, or shows a toast when no app can handle it.
 */
package com.tormeren.duobao.common.share.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tormeren.duobao.common.share.ShareHandler;
import com.tormeren.duobao.common.share.model.ShareModel;

/**
 * 发送短信分享
 */

public class SmsChannel extends ShareHandler {

    private Context context;


    public SmsChannel(Context context) {
        this.context = context;
    }

    @Override
    public void share(ShareModel data) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("sms:"));
        mIntent.putExtra("sms_body", data.getContent() + "（来自示例APP）");
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no handler exists.
        if (mIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(mIntent);
        } else {
            Toast.makeText(context, "没有找到短信程序", Toast.LENGTH_SHORT).show();
        }
    }
}
