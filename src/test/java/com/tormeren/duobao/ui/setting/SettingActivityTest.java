package com.tormeren.duobao.ui.setting;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.utils.PushHelper;
import com.tormeren.duobao.widget.dialog.CustomDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings rows, and sign-out: server logout, push unbind, broadcast, signed-out main screen on tab 0. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void rowsOpenTheirScreensAndSignOutReturnsToTheSignedOutMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String token = SignedIn.account();
        String regId = PushHelper.getRegistrationId(app);
        Map<String, ?> devices = SignedIn.server("DEVICES");
        LooperWait.waitFor(() -> devices.containsKey(regId));

        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(((TextView) screen.findViewById(R.id.tv_version)).getText().toString().startsWith("当前版本："));
        screen.findViewById(R.id.layout_mine).performClick();
        assertNotNull(SignedIn.next(screen, UpdateUserInfoActivity.class));
        screen.findViewById(R.id.ll_safe).performClick();
        assertNotNull(SignedIn.next(screen, SafeUserInfoActivity.class));
        screen.findViewById(R.id.layout_about).performClick();
        assertNotNull(SignedIn.next(screen, CommonBrowserActivity.class));

        boolean[] broadcast = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = true;
            }
        }, new IntentFilter("receiver_loginout_success"));
        screen.findViewById(R.id.login_out).performClick();
        LooperWait.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("customDialogFragment") != null);
        CustomDialogFragment dialog = (CustomDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("customDialogFragment");
        dialog.getDialog().findViewById(R.id.button_confirm).performClick();

        LooperWait.waitFor(() -> broadcast[0]);
        assertFalse(UserPrefs.isLogin(app));
        Map<String, ?> byToken = SignedIn.server("BY_TOKEN");
        assertFalse("the server session ends", byToken.containsKey(token));
        LooperWait.waitFor(() -> !devices.containsKey(regId));
        Intent main = SignedIn.next(screen, MainActivity.class);
        assertEquals(0, main.getIntExtra("tabIndex", -1));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        LooperWait.waitFor(() -> ((TabLayout) home.findViewById(R.id.tab)).getSelectedTabPosition() == 0);
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(3).select();
        assertNotNull("signed out: the Mine tab asks to sign in",
                SignedIn.next(home, com.tormeren.duobao.ui.login.LoginActivity.class));
    }
}
