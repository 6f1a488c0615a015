package com.tormeren.duobao.widget.servicedialog;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratetia.support.ad.business.AdContainerView;
import com.dratetia.support.ad.view.AdRotationView;
import com.google.gson.Gson;
import com.tormeren.duobao.R;
import com.tormeren.duobao.event.UserWrapper;
import com.tormeren.duobao.extra.ad.AdListener;
import com.tormeren.duobao.extra.ad.RewardDialogs;
import com.tormeren.duobao.model.jsbridge.NormalRewardModel;
import com.tormeren.duobao.model.user.UserInfo;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.main.MainAdManager;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/**
 * A reward dialog shows the ad that the main screen preloaded, counts its close control
 * down from three seconds, and closes on it; the spent ad is then replaced by a fresh load.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardDialogsTest {

    @Test
    public void infoRewardShowsThePreloadedAdAndClosesAfterItsCountdown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdContainerView preloaded = MainAdManager.INSTANCE.getAdLoader().getAdView();
        waitFor(() -> rotation(preloaded).getCurrentAd() != null);

        boolean[] closed = {false};
        RewardDialogs.INSTANCE.showInfoReward(main, main.getSupportFragmentManager(),
                new NormalRewardModel(null, null, null, null, "获得<font color='#F65348'>30</font>流量币", null, "1", null, null, null),
                new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdReady() {
                    }

                    @Override
                    public void onAdClosed() {
                        closed[0] = true;
                    }
                });
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(BaseInfoAdDialog.class.getCanonicalName());
        View view = dialog.getView();
        ViewGroup slot = view.findViewById(R.id.car_guardian_dialog_ad_container);
        assertSame(preloaded, slot.getChildAt(0));
        assertEquals("获得30流量币", ((TextView) view.findViewById(R.id.normal_text)).getText().toString());

        View close = view.findViewById(R.id.close_view);
        assertEquals("剩余3秒", label(close));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("关闭", label(close));
        ((ViewGroup) close).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertNull(main.getSupportFragmentManager().findFragmentByTag(BaseInfoAdDialog.class.getCanonicalName()));
        assertNotSame("the next dialog gets a fresh ad", preloaded, MainAdManager.INSTANCE.getAdLoader().getAdView());
    }

    /** A new user's reward, asked for while the sign-in screen still covers the main screen, shows once it is back. */
    @Test
    public void newUserRewardAskedWhileTheMainScreenIsCoveredShowsOnItsReturn() throws Exception {
        SignedIn.account();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        EventBus.getDefault().post(new UserWrapper(new Gson().fromJson("{\"isNewUser\":\"1\",\"more\":\"2\",\"reward\":\"500\"}", UserInfo.class)));
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag(NormalRewardTipDialog.class.getCanonicalName()));
    }

    private static String label(View close) {
        return ((TextView) ((ViewGroup) close).getChildAt(0)).getText().toString();
    }

    private static AdRotationView rotation(AdContainerView container) {
        return container.getChildCount() == 0 ? null : (AdRotationView) container.getChildAt(0);
    }
}
