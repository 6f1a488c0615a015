package com.tormeren.duobao.ui.main.review;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter;
import com.tormeren.duobao.model.MainApplyUserModel;
import com.tormeren.duobao.model.main.MainSignInModel;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The review tab host's three tabs: traffic, sign-in card with the leaderboard, and the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTabHostTest {

    private static Fragment shown(ViewMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void signedInUserSeesTheThreeTabs() throws Exception {
        SignedIn.account();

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
        // the sign-in card comes from the server
        waitFor(() -> adapter.getItemCount() > 0 && adapter.getItem(0) instanceof MainSignInModel);
        // the title row, then the leaderboard written in the code: ten users, first 用户A
        assertEquals(12, adapter.getItemCount());
        assertEquals("用户A", ((MainApplyUserModel) adapter.getItem(2)).getName());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof ViewFragmentMine);
        TextView nick = shown(main).requireView().findViewById(R.id.nick_name);
        // the profile is the signed-in user's
        waitFor(() -> nick.getText().length() > 0);
    }
}
