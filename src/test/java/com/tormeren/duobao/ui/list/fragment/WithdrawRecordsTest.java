package com.tormeren.duobao.ui.list.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.extra.listfragment.ListAdapter;
import com.tormeren.duobao.model.mine.WithdrawResultModel;
import com.tormeren.duobao.provider.DataEmptyProvider;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The withdraw records list shows its empty state, then the server's record of a coin withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawRecordsTest {

    @Test
    public void recordsListShowsEmptyStateThenTheWithdrawal() throws Exception {
        SignedIn.account();

        ListAdapter empty = show(FragmentWithDrawList.Companion.newInstance("coin"));
        assertEquals(1, empty.getItemCount());
        assertEquals("没有提现记录哦！", ((DataEmptyProvider.EmptyModel) empty.getItem(0)).getMsg());

        SignedIn.<Map<String, String>>server("SMS").put("13800000001", "246810");
        DuobaoApi api = CLData.create(DuobaoApi.class);
        assertEquals(0, api.bindPhone("13800000001", "246810").execute().body().getCode());
        assertEquals(0, api.coinWithdraw("2", "0.3", "张三", "").execute().body().getCode());

        ListAdapter records = show(FragmentWithDrawList.Companion.newInstance("coin"));
        assertEquals(1, records.getItemCount());
        WithdrawResultModel row = (WithdrawResultModel) records.getItem(0);
        assertEquals("0.30", row.getAmount());
        assertTrue(row.getDesc(), row.getDesc().startsWith("金币提现"));
    }

    private ListAdapter show(Fragment fragment) throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
        // Not made visible: the rows (Fresco avatars, which need Android's support Pools) are not drawn here.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(com.tormeren.duobao.R.id.list_recycler);
        LooperWait.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return (ListAdapter) list.getAdapter();
    }
}
