package com.tormeren.duobao.ui.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.duobao.CameraAndGallery;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.widget.dialog.VerifyCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen: nickname, phone binding with captcha and SMS code, avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nicknameChangeShowsTheNewNameAndAnEmptyOneIsRefused() throws Exception {
        SignedIn.account();
        UpdateUserInfoActivity profile = Robolectric.setupActivity(UpdateUserInfoActivity.class);
        profile.findViewById(R.id.layout_name).performClick();
        UpdateUserNameActivity name = Robolectric.buildActivity(UpdateUserNameActivity.class,
                SignedIn.next(profile, UpdateUserNameActivity.class)).setup().get();

        ((EditText) name.findViewById(R.id.et_view)).setText("  ");
        name.findViewById(R.id.submit).performClick();
        assertEquals("请输入需要修改的用户名", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        ((EditText) name.findViewById(R.id.et_view)).setText("小明同学");
        name.findViewById(R.id.submit).performClick();
        LooperWait.waitFor(name::isFinishing);
        LooperWait.waitFor(() -> "小明同学".equals(((TextView) profile.findViewById(R.id.name_view)).getText().toString()));
    }

    @Test
    public void phoneIsBoundWithTheCaptchaAndTheSmsCode() throws Exception {
        SignedIn.account();
        UpdateUserInfoActivity profile = Robolectric.setupActivity(UpdateUserInfoActivity.class);
        assertEquals("去绑定", ((TextView) profile.findViewById(R.id.phone_view)).getText().toString());
        profile.findViewById(R.id.layout_phone).performClick();
        UpdateUserPhoneActivity bind = Robolectric.buildActivity(UpdateUserPhoneActivity.class,
                SignedIn.next(profile, UpdateUserPhoneActivity.class)).setup().get();
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        TextView send = bind.findViewById(R.id.tv_getMsg);
        send.performClick();

        // The captcha dialog shows the server's image; its answer is what the image shows.
        LooperWait.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        VerifyCodeDialog captcha = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        Field token = VerifyCodeDialog.class.getDeclaredField("captchaToken");
        token.setAccessible(true);
        LooperWait.waitFor(() -> field(token, captcha) != null);
        assertNotNull(((ImageView) captcha.findViewById(R.id.image)).getDrawable());
        Map<String, String> captchas = SignedIn.server("CAPTCHAS");
        ((EditText) captcha.findViewById(R.id.et_verify)).setText(captchas.get(field(token, captcha)));
        captcha.findViewById(R.id.tv_apply).performClick();
        LooperWait.waitFor(() -> "已发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());

        Map<String, String> sms = SignedIn.server("SMS");
        String code = sms.get(phone);
        EditText verify = bind.findViewById(R.id.et_verify);
        verify.setText(code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.submit).performClick();
        LooperWait.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        verify.setText(code);
        bind.findViewById(R.id.submit).performClick();
        LooperWait.waitFor(bind::isFinishing);
        LooperWait.waitFor(() -> phone.equals(UserPrefs.getStringValue(app, UserPrefs.PREFS_PHONE)));
        LooperWait.waitFor(() -> !"去绑定".equals(((TextView) profile.findViewById(R.id.phone_view)).getText().toString()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void cameraAvatarIsUploadedAndShownBack() throws Exception {
        SignedIn.account();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UpdateUserInfoActivity profile = Robolectric.setupActivity(UpdateUserInfoActivity.class);
        profile.findViewById(R.id.layout_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, CameraAndGallery.answer(app, camera));
        LooperWait.waitFor(() -> UserPrefs.getStringValue(app, UserPrefs.PREFS_AVATAR).contains("/pic/"));
        String avatar = UserPrefs.getStringValue(app, UserPrefs.PREFS_AVATAR);
        assertTrue(avatar, avatar.startsWith(System.getProperty("duobao.server")));
        Map<String, byte[]> pictures = SignedIn.server("PICTURES");
        assertTrue(pictures.containsKey(avatar.substring(avatar.indexOf("pic/"))));
        assertEquals("头像已修改", ShadowToast.getTextOfLatestToast());
    }

    private static Object field(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
