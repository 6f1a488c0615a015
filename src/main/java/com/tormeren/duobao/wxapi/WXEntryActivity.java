/*
 * Entry activity for WeChat SDK callbacks. A show-message request opens this app's own launch
 * intent, or shows a toast when the package manager returns none; other request types are left
 * untouched here.
 */
package com.tormeren.duobao.wxapi;

import android.content.Intent;
import android.widget.Toast;

import com.dratetia.clshare.sdk.WechatCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;

public class WXEntryActivity extends WechatCallback {
    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            launchApp((ShowMessageFromWX.Req) req);
        }
    }

    private void launchApp(ShowMessageFromWX.Req req) {
        WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            Toast.makeText(this, "未安装", Toast.LENGTH_LONG).show();
        } else {
            startActivity(intent);
        }
        // Finishes in both branches, so this activity closes after starting the launch activity or
        // showing the toast.
        finish();
    }

}
