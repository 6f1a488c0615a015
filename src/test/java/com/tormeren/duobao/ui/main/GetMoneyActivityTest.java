package com.tormeren.duobao.ui.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;
import com.tormeren.duobao.model.main.InviteStats;
import com.tormeren.duobao.model.main.MainSignInModel;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The standalone welfare screen hosts the welfare list under its own toolbar. */
@RunWith(RobolectricTestRunner.class)
public class GetMoneyActivityTest {

    @Test
    public void showsTheWelfareListUnderItsOwnTitle() throws Exception {
        SignedIn.account();
        GetMoneyActivity screen = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
        assertEquals("流量币", ((ClToolbar) screen.findViewById(R.id.navigationBar)).getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View fragmentBar = ((View) list.getParent().getParent()).findViewById(R.id.navigationBar);
        assertEquals(View.GONE, fragmentBar.getVisibility());
        LooperWait.waitFor(() -> has(list, MainSignInModel.class) && has(list, InviteStats.class));
    }

    private static boolean has(RecyclerView list, Class<?> type) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            if (type.isInstance(((com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter) list.getAdapter()).getItem(p))) return true;
        }
        return false;
    }
}
