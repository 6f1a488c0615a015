package com.tormeren.duobao.ui.main.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.support.ad.business.AdContainerView;
import com.dratetia.support.ad.view.AdRotationView;
import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.list.ListInfoActivity;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.setting.SettingActivity;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The mine tab of a signed-in user: profile, coins and cash, banner ad and its rows. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMineTest {
    @Test
    public void mineTabShowsTheUserFromTheServerWithBannerAndRows() throws Exception {
        LocalServer.set("new.user.coin", "290"); // 0.29 yuan at 1000 coins a yuan
        SignedIn.account();
        LocalServer.set("new.user.coin", "500");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(3).select();
        waitFor(() -> main.findViewById(R.id.nick_name) != null
                && ((TextView) main.findViewById(R.id.nick_name)).getText().length() > 0);
        assertEquals("绑定手机号>", ((TextView) main.findViewById(R.id.phone_number)).getText().toString());
        // a new user holds the server's welcome gift and one unread welcome message
        assertTrue(Long.parseLong(((TextView) main.findViewById(R.id.game_resource)).getText().toString()) > 0);
        assertEquals("0.00", ((TextView) main.findViewById(R.id.game_money)).getText().toString());
        assertEquals("≈0.29元", ((TextView) main.findViewById(R.id.tv_coin_cash_tip)).getText().toString());

        // the banner ad is added to its slot and shows the server's ad for the info zone
        ViewGroup slot = main.findViewById(R.id.car_guardian_dialog_ad_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AdContainerView banner = find(slot, AdContainerView.class);
        assertNotNull("the banner is in its slot", banner);
        AdRotationView ad = find(banner, AdRotationView.class);
        waitFor(() -> ad.getCurrentAd() != null);
        assertEquals("3103", ad.getCurrentAd().getAdTitle());

        main.findViewById(R.id.coin_layout).performClick();
        assertEquals(ListInfoActivity.class.getName(), next(main));
        main.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main));
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
