package com.tormeren.duobao.ui.main;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeren.duobao.R;
import com.tormeren.duobao.model.main.InviteStats;
import com.tormeren.duobao.model.main.MainSignInModel;
import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the standalone welfare screen hosts the welfare list under its own toolbar. */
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
        boolean signIn = false, invite = false;
        for (int i = 0; i < 200 && !(signIn && invite); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                Object item = ((com.tormeren.duobao.ui.base.SimpleMultiTypeAdapter) list.getAdapter()).getItem(p);
                signIn |= item instanceof MainSignInModel;
                invite |= item instanceof InviteStats;
            }
        }
        assertTrue("the sign-in card", signIn);
        assertTrue("the invite card", invite);
    }
}
