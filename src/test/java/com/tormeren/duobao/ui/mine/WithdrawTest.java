package com.tormeren.duobao.ui.mine;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.cldata.CLData;
import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.api.DuobaoApi;
import com.tormeren.duobao.model.mine.WithdrawModel;
import com.tormeren.duobao.model.mine.WithdrawResultModel;
import com.tormeren.duobao.model.user.UserPrefs;
import com.tormeren.duobao.ui.list.ListInfoActivity;
import com.tormeren.duobao.ui.mine.fragment.FragmentCashDraw;
import com.tormeren.duobao.ui.mine.fragment.FragmentCoinDraw;
import com.tormeren.duobao.ui.setting.SignedIn;
import com.tormeren.duobao.ui.setting.UpdateUserPhoneActivity;
import com.tormeren.duobao.utils.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Withdrawing from the withdraw screen. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void coinWithdrawalWithARealNameLowersTheBalanceAndShowsInTheRecords() throws Exception {
        SignedIn.account();
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        Map<String, String> sms = SignedIn.server("SMS");
        sms.put(phone, "135790");
        assertEquals(0, CLData.create(DuobaoApi.class).bindPhone(phone, "135790").execute().body().getCode());
        assertEquals("500", UserPrefs.getCountCoin(app));

        WithdrawActivity screen = Robolectric.setupActivity(WithdrawActivity.class);
        View coinPage = page(screen, FragmentCoinDraw.class);
        LooperWait.waitFor(() -> ((ViewGroup) coinPage.findViewById(R.id.fblayout)).getChildCount() > 0);
        coinPage.findViewById(R.id.withdraw).performClick();
        LooperWait.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        WithdrawFillNameActivity fill = Robolectric.buildActivity(WithdrawFillNameActivity.class,
                SignedIn.next(screen, WithdrawFillNameActivity.class)).setup().get();
        fill.findViewById(R.id.withdraw).performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) fill.findViewById(R.id.et_view)).setText("张三");
        fill.findViewById(R.id.withdraw).performClick();

        LooperWait.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("提现申请成功", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        LooperWait.waitFor(() -> "200".equals(UserPrefs.getCountCoin(app)));

        screen.getToolbar().getMenu().performIdentifierAction(0, 0);
        ListInfoActivity records = Robolectric.buildActivity(ListInfoActivity.class,
                SignedIn.next(screen, ListInfoActivity.class)).create().start().resume().get();
        assertEquals("流量币提现明细", records.getToolbar().getTitle().toString());
        RecyclerView list = records.findViewById(R.id.list_recycler);
        LooperWait.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("0.30", ((WithdrawResultModel) ((com.tormeren.duobao.extra.listfragment.ListAdapter) list.getAdapter()).getItem(0)).getAmount());
    }

    @Test
    public void aboveTheBalanceIsRefusedAndAMissingPhoneOpensPhoneBinding() throws Exception {
        String token = SignedIn.account();
        Object user = ((Map<String, ?>) SignedIn.server("BY_TOKEN")).get(token);
        java.lang.reflect.Field cash = user.getClass().getDeclaredField("cashFen");
        cash.setAccessible(true);
        cash.setLong(user, 50);
        LoginManager.INSTANCE.refreshUserInfo(app);
        LooperWait.waitFor(() -> "0.50".equals(UserPrefs.getStringValue(app, UserPrefs.PREFS_WALLET)));

        WithdrawActivity screen = Robolectric.setupActivity(WithdrawActivity.class);
        View cashPage = page(screen, FragmentCashDraw.class);
        ViewGroup tiles = cashPage.findViewById(R.id.fblayout);
        LooperWait.waitFor(() -> tiles.getChildCount() > 1);
        tiles.getChildAt(1).performClick();
        cashPage.findViewById(R.id.withdraw).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(SignedIn.next(screen, WithdrawFillNameActivity.class));

        // An amount list the server leaves empty selects nothing (it crashed on the first tile).
        Fragment cashFragment = fragment(screen, FragmentCashDraw.class);
        Method show = FragmentCashDraw.class.getDeclaredMethod("setDataToView", WithdrawModel.class);
        show.setAccessible(true);
        show.invoke(cashFragment, new WithdrawModel("微信提现", "1", "1", Collections.emptyList(), null, null));
        assertEquals(0, tiles.getChildCount());

        View coinPage = page(screen, FragmentCoinDraw.class);
        LooperWait.waitFor(() -> ((ViewGroup) coinPage.findViewById(R.id.fblayout)).getChildCount() > 0);
        coinPage.findViewById(R.id.withdraw).performClick();
        LooperWait.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        WithdrawFillNameActivity fill = Robolectric.buildActivity(WithdrawFillNameActivity.class,
                SignedIn.next(screen, WithdrawFillNameActivity.class)).setup().get();
        ((EditText) fill.findViewById(R.id.et_view)).setText("李四");
        fill.findViewById(R.id.withdraw).performClick();
        LooperWait.waitFor(() -> shadowOf(fill).peekNextStartedActivity() != null);
        assertNotNull(SignedIn.next(fill, UpdateUserPhoneActivity.class));
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(fill.isFinishing());
        assertEquals("500", UserPrefs.getCountCoin(app));
    }

    private static Fragment fragment(WithdrawActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type + " not shown");
    }

    private static View page(WithdrawActivity screen, Class<?> type) {
        return fragment(screen, type).requireView();
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }
}
