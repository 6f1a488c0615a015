package com.tormeren.duobao.wxapi;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 39: a message that WeChat shows for the app opens the app through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void aMessageFromWeChatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        // The stand-in WeChat app sends its request through the opensdk channel, as that app would.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject("page=home", (byte[]) null));
        req.message.title = "上网分红宝";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendreq?appid=" + app.getString(R.string.wechat_app_id);
        args.bundle = new Bundle();
        req.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        Intent message = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, message).setup().get();
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
