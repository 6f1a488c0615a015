package com.tormeren.duobao.wxapi;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tormeren.duobao.R;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: the WeChat app, installed, sending its answers and requests to the app's WXEntryActivity. */
public final class WeChatHost {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatHost() {
    }

    public static void install(Application app) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = PACKAGE;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = PACKAGE;
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers the app; returns the intent that opens WXEntryActivity. */
    public static Intent answer(Application app, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return send(app, "sendresp", bundle);
    }

    /** WeChat sends the app a request; returns the intent that opens WXEntryActivity. */
    private static Intent request(Application app, BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return send(app, "sendreq", bundle);
    }

    /** The user taps the app's message (extInfo its data) in WeChat, which asks the app to show it; returns the intent that opens WXEntryActivity. */
    public static Intent showMessage(Application app, String extInfo) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject(extInfo, (byte[]) null));
        req.message.title = app.getString(R.string.app_name);
        return request(app, req);
    }

    /** Through the opensdk channel, as WeChat does; other started activities are passed over. */
    private static Intent send(Application app, String kind, Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://" + kind + "?appid=" + app.getString(R.string.wechat_app_id);
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && WXEntryActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            }
        }
        throw new AssertionError("WeChat's message did not reach WXEntryActivity");
    }
}
