package com.tormeren.duobao.viewmodel;

import android.content.Context;
import android.os.Looper;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.api.PassportApi;
import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.RewardDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.branonex.user.storage.UserPrefs;
import kotlin.Unit;
import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14, the server half of the reward flow: action 3 opens a box, its follow-up 4 pays it again. */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    @Test
    public void boxActionCreditsCoinsAndItsFollowUpDoublesThem() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String cookie = CLData.create(PassportApi.class).loginWithThirdParty("box-opener", "4").execute().headers().get("Set-Cookie");
        UserPrefs.saveAcToken(context, cookie.replaceAll(".*ac_token=([^;]*).*", "$1"));
        long before = coins();

        List<ApiResponse<RewardDetailInfo>> replies = new ArrayList<>();
        ActionDispatcher dispatcher = new ActionDispatcher(reply -> {
            replies.add(reply);
            return Unit.INSTANCE;
        });
        dispatcher.dispatch(3, "1");
        await(replies, 1);
        assertEquals(0, replies.get(0).getCode());
        assertEquals(before + 30, coins());

        dispatcher.dispatch(4, "1");
        await(replies, 2);
        assertEquals(0, replies.get(1).getCode());
        assertEquals(before + 60, coins());
    }

    private static long coins() throws Exception {
        return Long.parseLong(CLData.create(DuobaoApi.class).getUserInfo().execute().body().getData().getFortune_coin());
    }

    private static void await(List<?> replies, int n) throws InterruptedException {
        for (int i = 0; i < 500 && replies.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the server", replies.size() >= n);
    }
}
