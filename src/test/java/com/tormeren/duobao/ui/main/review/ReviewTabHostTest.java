package com.tormeren.duobao.ui.main.review;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.cldata.CLData;
import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.PassportApi;
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter;
import com.tormeren.duobao.model.MainApplyUserModel;
import com.tormeren.duobao.model.main.MainSignInModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 35: the review tab host's three tabs: traffic, sign-in card with the leaderboard, and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTabHostTest {

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static Fragment shown(ViewMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void signedInUserSeesTheThreeTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cookie = CLData.create(PassportApi.class).loginWithThirdParty("reviewer", "4").execute().headers().get("Set-Cookie");
        cn.branonex.user.storage.UserPrefs.saveAcToken(app, cookie.replaceAll(".*ac_token=([^;]*).*", "$1"));

        ViewMainActivity main = Robolectric.buildActivity(ViewMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertTrue(shown(main) instanceof ViewFragmentMobileData);

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ViewFragmentGetMoney);
        RecyclerView list = shown(main).requireView().findViewById(R.id.recycler_view);
        SimpleMultiTypeAdapter adapter = (SimpleMultiTypeAdapter) list.getAdapter();
        assertTrue("the sign-in card comes from the server", waitFor(() -> adapter.getItemCount() > 0
                && adapter.getItem(0) instanceof MainSignInModel));
        // the title row, then the leaderboard written in the code: ten users, first 用户A
        assertEquals(12, adapter.getItemCount());
        assertEquals("用户A", ((MainApplyUserModel) adapter.getItem(2)).getName());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ViewFragmentMine);
        TextView nick = shown(main).requireView().findViewById(R.id.nick_name);
        assertTrue("the profile is the signed-in user's", waitFor(() -> nick.getText().length() > 0));
    }
}
