package com.tormeren.duobao.ui.main.fragment;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.setting.SignedIn;
import com.tormeren.duobao.ui.video.ContentAllianceActivity;
import com.tormeren.duobao.widget.dialog.PermissionDialogFragment;
import com.tormeren.duobao.widget.servicedialog.NewUserTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.idle;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The home tab's dividend, bonus box and operation entry credit coins, the floating video box pays its box after its reward video; the traffic card asks for usage access; the short-video entry opens the feed. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMobileDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void boxAndOperationEntryCreditCoinsAndTrafficCardAsksForUsageAccess() throws Exception {
        SignedIn.account();
        DuobaoApi api = CLData.create(DuobaoApi.class);
        long coins = coins(api);
        // an hour of dividend has built up
        Object user = SignedIn.<Map<?, ?>>server("USERS").get(Long.parseLong(api.getUserInfo().execute().body().getData().getId()));
        Field since = user.getClass().getDeclaredField("bonusSince");
        since.setAccessible(true);
        since.setLong(user, System.currentTimeMillis() - 3600_000L);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        // the device's network-stats service, which Robolectric does not publish; usage access stays ungranted
        ((ShadowContextImpl) Shadow.extract(main.getBaseContext())).setSystemService(Context.NETWORK_STATS_SERVICE,
                ReflectionHelpers.callConstructor(NetworkStatsManager.class, ClassParameter.from(Context.class, main),
                        ClassParameter.from(INetworkStatsService.class, null)));
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> main.findViewById(R.id.box_text_1) != null
                && "30金币".contentEquals(((TextView) main.findViewById(R.id.box_text_1)).getText()));
        waitFor(() -> "领取分红".contentEquals(((TextView) main.findViewById(R.id.data_intro_view)).getText()));
        main.findViewById(R.id.data_content).performClick();
        waitFor(() -> coins(api) == coins + 60);

        View box = main.findViewById(R.id.box_1);
        assertTrue(box.isEnabled());
        box.performClick();
        waitFor(() -> coins(api) == coins + 90);

        View entry = find(main.getWindow().getDecorView(), "打开有礼");
        entry.performClick();
        waitFor(() -> coins(api) == coins + 110);

        // the floating video box shows once the video boxes are loaded
        waitFor(() -> main.findViewById(R.id.mb_view).isShown());
        // its tap plays the reward video, whose reward opens the first video box (30 coins)
        Dialog shown = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.mb_view).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        Dialog video = ShadowDialog.getLatestDialog();
        idle(3000);
        video.dismiss();
        waitFor(() -> coins(api) == coins + 140);

        waitFor(() -> main.findViewById(R.id.tv_logo_intro).isShown());
        main.findViewById(R.id.left_traffic).performClick();
        idle(100);
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        boolean asked = false;
        for (Fragment f : home.getChildFragmentManager().getFragments()) asked |= f instanceof PermissionDialogFragment;
        assertTrue("the usage-access prompt", asked);
    }

    /** A first run without an account shows the new-user tip once: a second start loads the home tab without it. */
    @Test
    public void firstRunGuestGetsTheNewUserTip() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> tipShown(main));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tip is offered when the home data arrives, which then fills the dividend intro
        waitFor(() -> again.findViewById(R.id.data_intro_view) != null
                && ((TextView) again.findViewById(R.id.data_intro_view)).length() > 0);
        idle(100);
        assertFalse(tipShown(again));
    }

    private static boolean tipShown(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (f instanceof NewUserTipDialog) return true;
        return false;
    }

    /** The Kuaishou entries show on the home tab; a tap opens the content feed. */
    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void shortVideoEntryOpensTheContentFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), "短视频") != null);
        find(main.getWindow().getDecorView(), "短视频").performClick();
        assertEquals(ContentAllianceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static long coins(DuobaoApi api) {
        try {
            return Long.parseLong(api.getUserInfo().execute().body().getData().getFortune_coin());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.isClickable()) v = (View) v.getParent();
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
