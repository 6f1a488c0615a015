package com.tormeren.duobao.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dratetia.support.privacy.AgreementUtils;
import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen's routing and the privacy gate on the first run. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
    @Before
    public void server() {
        LocalServer.start();
    }

    private static void click(DialogFragment dialog, int id) {
        View button = dialog.getDialog().findViewById(id);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(StartPageActivity page, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getClass().getSimpleName().equals(tag)) return (DialogFragment) f;
        }
        return null;
    }

    /** The screen that the start page goes on to once its timers and requests are done, or null. */
    public static Intent waitForNextScreen(StartPageActivity page) throws Exception {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    @Test
    public void agreeingToThePrivacyPolicyLeadsThroughTheSplashToTheMainScreen() throws Exception {
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        DialogFragment privacy = dialog(page, "CLPrivacyAgreementDialog");
        assertNotNull(privacy);
        click(privacy, R.id.button_confirm);
        assertTrue(AgreementUtils.isAgreed(page));
        Intent next = waitForNextScreen(page);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        StartPageActivity second = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertNull(dialog(second, "CLPrivacyAgreementDialog"));
    }

    @Test
    public void decliningThenExitingEndsTheApp() {
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        click(dialog(page, "CLPrivacyAgreementDialog"), R.id.button_cancel);
        DialogFragment exit = dialog(page, "CustomDialogFragment");
        assertNotNull(exit);
        click(exit, R.id.button_confirm);
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOpenNothingLinkGoesStraightToTheMainScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fduobao://main/open?openNothing=1"));
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, link).setup().get();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
