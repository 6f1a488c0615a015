package com.tormeren.duobao.ui.setting;

import android.app.Application;
import android.widget.CheckBox;

import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account and security opens account deletion; unticked it is refused, ticked the server account goes and the app signs out. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {
    @Test
    public void deletingTheAccountSignsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = SignedIn.account();
        SafeUserInfoActivity safe = Robolectric.setupActivity(SafeUserInfoActivity.class);
        safe.findViewById(R.id.layout_logout).performClick();
        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                SignedIn.next(safe, DeleteAccountActivity.class)).setup().get();

        delete.findViewById(R.id.delete_account_action).performClick();
        assertEquals("请先勾选协议", ShadowToast.getTextOfLatestToast());
        assertTrue(UserPrefs.isLogin(app));

        ((CheckBox) delete.findViewById(R.id.delete_account_protocol_check)).setChecked(true);
        delete.findViewById(R.id.delete_account_action).performClick();
        LooperWait.waitFor(delete::isFinishing);
        assertFalse(UserPrefs.isLogin(app));
        Map<String, ?> byToken = SignedIn.server("BY_TOKEN");
        assertFalse("the server account is gone", byToken.containsKey(token));
        assertNotNull(SignedIn.next(delete, LoginActivity.class));
    }
}
