package com.tormeren.duobao.viewmodel;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.model.ApiResponse;
import com.tormeren.duobao.model.RewardDetailInfo;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The server half of the reward flow: action 3 opens a box, its follow-up 4 pays it again. */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    @Test
    public void boxActionCreditsCoinsAndItsFollowUpDoublesThem() throws Exception {
        SignedIn.account();
        long before = coins();

        List<ApiResponse<RewardDetailInfo>> replies = new ArrayList<>();
        ActionDispatcher dispatcher = new ActionDispatcher(reply -> {
            replies.add(reply);
            return Unit.INSTANCE;
        });
        dispatcher.dispatch(3, "1");
        waitFor(() -> replies.size() >= 1);
        assertEquals(0, replies.get(0).getCode());
        assertEquals(before + 30, coins());

        dispatcher.dispatch(4, "1");
        waitFor(() -> replies.size() >= 2);
        assertEquals(0, replies.get(1).getCode());
        assertEquals(before + 60, coins());
    }

    private static long coins() throws Exception {
        return Long.parseLong(CLData.create(DuobaoApi.class).getUserInfo().execute().body().getData().getFortune_coin());
    }
}
