package com.tormeren.duobao.ui.main.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dratetia.support.cldata.CLData;
import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tormeren.duobao.LooperWait.idle;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The welfare tab shows the 7-day sign-in with the level bar; the video boxes count down; a sign-in adds its coins on the server, and a ready video box its coins after its reward video. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGetMoneyTest {

    @Test
    public void signInAddsTheDaysCoins() throws Exception {
        SignedIn.account();
        DuobaoApi api = CLData.create(DuobaoApi.class);
        long coins = coins(api);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.sign_in_button) != null && main.findViewById(R.id.sign_in_button).isShown()
                && "签到".contentEquals(((TextView) main.findViewById(R.id.sign_in_button)).getText()));
        waitFor(() -> "Lv1".contentEquals(((TextView) main.findViewById(R.id.level_count)).getText()));
        assertEquals("7 days", 7, ((android.view.ViewGroup) main.findViewById(R.id.box_view)).getChildCount());

        View sign = main.findViewById(R.id.sign_in_button);
        sign.performClick();
        waitFor(() -> !sign.isEnabled());
        assertEquals("已签到", ((TextView) sign).getText().toString());
        assertEquals(coins + 10, coins(api));
        assertFalse(api.signIn().execute().body().getCode() == 0);

        // the video boxes: the first is ready, the second counts down behind it
        View first = main.findViewById(R.id.gb_1), second = main.findViewById(R.id.gb_2);
        assertTrue(first.isEnabled());
        assertFalse(first.findViewById(R.id.cd_view).isShown());
        assertFalse(second.isEnabled());
        assertTrue(second.findViewById(R.id.cd_view).isShown());

        // the first box's tap plays the reward video, whose reward opens the box (30 coins)
        Dialog shown = ShadowDialog.getLatestDialog();
        first.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog video = ShadowDialog.getLatestDialog();
        idle(3000);
        video.dismiss();
        waitFor(() -> coins(api) == coins + 40);
    }

    /** The level box opens once the level's coins are earned, and pays the level-up coins. */
    @Test
    public void levelBoxOpensOnceTheLevelsCoinsAreEarned() throws Exception {
        SignedIn.account();
        DuobaoApi api = CLData.create(DuobaoApi.class);
        // an invited friend's 1000 coins bring the earned coins past level 1
        new OkHttpClient().newCall(new Request.Builder().url(LocalServer.start() + "/api_v2/login_with_thirdparty")
                .post(new FormBody.Builder().add("code", "friend" + System.nanoTime())
                        .add("inviter", api.getUserInfo().execute().body().getData().getId()).build()).build()).execute().close();
        assertEquals(0, api.receiveReward(null, null).execute().body().getCode());
        long coins = coins(api);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.extra_show) != null && main.findViewById(R.id.extra_show).isShown());
        main.findViewById(R.id.fl_box).performClick();
        waitFor(() -> coins(api) == coins + 200);
        waitFor(() -> "Lv2".contentEquals(((TextView) main.findViewById(R.id.level_count)).getText()));
        assertFalse(main.findViewById(R.id.extra_show).isShown());
    }

    private static long coins(DuobaoApi api) {
        try {
            return Long.parseLong(api.getUserInfo().execute().body().getData().getFortune_coin());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
