package com.tormeren.duobao.ui;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.main.RewardController;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/**
 * A box reward's "多倍奖励" plays a reward video through the ad SDK stand-in; the video
 * reports its reward to the reward flow, which claims the follow-up reward from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoPresenterTest {
    @Test
    public void rewardVideoPlaysAndItsRewardClaimsTheFollowUp() throws Exception {
        SignedIn.account();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long before = coins();

        new RewardController(main).requestAction(3, "1");
        waitFor(() -> dialog(main) != null && dialog(main).getView() != null);
        assertTrue(coins() == before + 30);
        dialog(main).getView().findViewById(R.id.fl_button).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog video = ShadowDialog.getLatestDialog();
        assertNotNull(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> coins() == before + 60);
    }

    private static DialogFragment dialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().contains("Reward")) return (DialogFragment) f;
        }
        return null;
    }

    private static long coins() {
        try {
            return Long.parseLong(CLData.create(DuobaoApi.class).getUserInfo().execute().body().getData().getFortune_coin());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
