package com.tormeren.duobao.ui.main;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.model.main.UserProfile;
import com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter;
import com.tormeren.duobao.ui.main.provider.InviteDetailTitleModel;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tormeren.duobao.LooperWait.idle;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The invite detail screen shows the summary and the friend list once, and a claim pays the pending reward. */
@RunWith(RobolectricTestRunner.class)
public class InviteDetailActivityTest {

    @Test
    public void summaryListAndClaim() throws Exception {
        SignedIn.account();
        String base = LocalServer.start();
        String uid = CLData.create(DuobaoApi.class).getUserInfo().execute().body().getData().getId();
        // a friend signs up through the user's invitation
        new OkHttpClient().newCall(new Request.Builder().url(base + "/api_v2/login_with_thirdparty")
                .post(new FormBody.Builder().add("code", "friend" + System.nanoTime())
                        .add("inviter", uid).build()).build()).execute().close();

        InviteDetailActivity screen = Robolectric.buildActivity(InviteDetailActivity.class).setup().get();
        TextView friends = screen.findViewById(R.id.tv_number_1);
        RecyclerView list = screen.findViewById(R.id.rec_simple);
        waitFor(() -> "1".equals(friends.getText().toString()) && list.getAdapter().getItemCount() > 0);
        idle(500);
        SimpleMultiTypeAdapter adapter = (SimpleMultiTypeAdapter) list.getAdapter();
        assertEquals("one date header and the friend, page 1 loaded once", 2, adapter.getItemCount());
        assertTrue(adapter.getItem(0) instanceof InviteDetailTitleModel);
        assertTrue(adapter.getItem(1) instanceof UserProfile);
        assertEquals("a sign-up's 1000 coins are worth 1 yuan", "+1元", ((TextView) screen.findViewById(R.id.tv_number_count)).getText().toString());
        assertEquals("the friend shows its contributions", "+0元",
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.all_reward)).getText().toString());

        TextView gain = screen.findViewById(R.id.tv_gain);
        assertTrue(gain.isEnabled());
        gain.performClick();
        waitFor(() -> !gain.isEnabled());
        assertEquals("+0元", ((TextView) screen.findViewById(R.id.tv_number_count)).getText().toString());
        assertFalse(gain.isEnabled());
    }
}
