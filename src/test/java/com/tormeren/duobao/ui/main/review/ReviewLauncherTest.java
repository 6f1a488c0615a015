package com.tormeren.duobao.ui.main.review;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.tormeren.duobao.R;
import com.tormeren.duobao.ui.StartPageActivity;
import com.tormeren.duobao.ui.StartPageActivityTest;
import com.tormeren.duobao.ui.tool.PhoneTrafficCounters;
import com.tormeren.duobao.ui.tool.TrafficManagerActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A review-channel start lands on the review traffic manager; its settings icon opens settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ReviewLauncherTest {

    /** The settings icon: the image in the screen that shows icon_setting_black. */
    private static View settingsIcon(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.icon_setting_black) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = settingsIcon(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aReviewStartLandsOnTheTrafficManagerWhoseSettingsIconOpensSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("APP_REVIEW_CHANNEL", true);
        PhoneTrafficCounters.grantUsageAccess(app);

        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) ((DialogFragment) f).getDialog().findViewById(R.id.button_confirm).performClick();
        }
        Intent next = StartPageActivityTest.waitForNextScreen(page);
        assertNotNull(next);
        assertEquals(ViewTrafficManagerActivity.class.getName(), next.getComponent().getClassName());

        ViewTrafficManagerActivity review = Robolectric.buildActivity(ViewTrafficManagerActivity.class, next).setup().get();
        String self = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        // today's mobile use loads without a tap: the app's own 1.5 MB that the phone counted
        assertEquals(Collections.singletonList(self + " 1.50MB"),
                TrafficManagerActivityTest.rows(review.findViewById(R.id.recycler_view)));

        settingsIcon(review.getWindow().getDecorView()).performClick();
        assertEquals(ViewSettingActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }
}
