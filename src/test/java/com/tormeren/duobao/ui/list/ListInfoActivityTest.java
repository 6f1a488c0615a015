package com.tormeren.duobao.ui.list;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.extra.listfragment.ListAdapter;
import com.tormeren.duobao.model.main.CoinDetailModel;
import com.tormeren.duobao.model.mine.MessageModel;
import com.tormeren.duobao.provider.DataEmptyProvider;
import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lists show the server's rows or their empty state; a message with a link opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class ListInfoActivityTest {

    @Test
    public void listsShowTheServersRowsAndALinkedMessageOpensTheBrowser() throws Exception {
        String token = SignedIn.account();
        ListAdapter coins = list(new Intent().putExtra("key_type", "coin_detail"));
        assertTrue(((CoinDetailModel) coins.getItem(1)).getDesc().startsWith("新用户奖励"));
        RecyclerView.ViewHolder row = coins.onCreateViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), coins.getItemViewType(1));
        coins.onBindViewHolder(row, 1);
        assertTrue(((android.widget.TextView) row.itemView.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEmpty(list(new Intent().putExtra("key_type", "review_mine_activities")), "赶快去参加活动吧！");
        assertEmpty(list(new Intent().putExtra("key_type", "review_activities").putExtra("key_id", "3")), "没有往期活动哦！");

        // Join this period of activity 3, then let it end: the only player wins, and the
        // winner's message links to the claim page.
        if (System.currentTimeMillis() % 600000 > 595000) Thread.sleep(600000 - System.currentTimeMillis() % 600000 + 100); // not at a period's end
        long period = System.currentTimeMillis() / 600000;
        try (InputStream join = new URL(System.getProperty("duobao.server") + "/Activity/join?activityId=3_" + period
                + "&ac_token=" + token).openStream()) {
            assertTrue(new java.util.Scanner(join, "UTF-8").useDelimiter("\\A").next().contains("\"poker\""));
        }
        Map<String, ?> periods = SignedIn.server("PERIODS");
        Object joined = periods.get("3_" + period);
        Field number = joined.getClass().getDeclaredField("number");
        number.setAccessible(true);
        number.setLong(joined, period - 1);
        ListAdapter mine = list(new Intent().putExtra("key_type", "review_mine_activities"));
        assertTrue(mine.getItemCount() > 0 && !(mine.getItem(0) instanceof DataEmptyProvider.EmptyModel));

        ListInfoActivity messages = screen(new Intent().putExtra("key_type", "message_list"));
        RecyclerView rows = messages.findViewById(R.id.list_recycler);
        ListAdapter adapter = (ListAdapter) rows.getAdapter();
        MessageModel won = (MessageModel) adapter.getItem(0);
        assertTrue(won.getLink().contains("/Activity/join?activityId=3_"));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_arrow).getVisibility());
        holder.itemView.performClick();
        Intent browser = SignedIn.next(messages, CommonBrowserActivity.class);
        assertEquals(won.getLink(), browser.getStringExtra("news_url"));
    }

    private static void assertEmpty(ListAdapter list, String message) {
        assertEquals(1, list.getItemCount());
        assertEquals(message, ((DataEmptyProvider.EmptyModel) list.getItem(0)).getMsg());
    }

    private static ListAdapter list(Intent intent) throws InterruptedException {
        return (ListAdapter) ((RecyclerView) screen(intent).findViewById(R.id.list_recycler)).getAdapter();
    }

    private static ListInfoActivity screen(Intent intent) throws InterruptedException {
        intent.setClass(RuntimeEnvironment.getApplication(), ListInfoActivity.class);
        ListInfoActivity screen = Robolectric.buildActivity(ListInfoActivity.class, intent).create().start().resume().get();
        RecyclerView list = screen.findViewById(R.id.list_recycler);
        LooperWait.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return screen;
    }
}
