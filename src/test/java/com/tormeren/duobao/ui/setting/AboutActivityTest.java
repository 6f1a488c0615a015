package com.tormeren.duobao.ui.setting;

import android.content.Intent;
import android.widget.TextView;

import com.tormeren.duobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The about screen shows its title and a tap on the mail row offers the shown address to a mail app. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void mailRowSendsToTheShownAddress() {
        AboutActivity screen = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("关于我们", screen.getToolbar().getTitle().toString());
        String address = ((TextView) screen.findViewById(R.id.tv_email)).getText().toString();
        screen.findViewById(R.id.rl_email).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{address}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
