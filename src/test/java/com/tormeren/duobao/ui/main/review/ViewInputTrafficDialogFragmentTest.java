package com.tormeren.duobao.ui.main.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.duobao.R;
import com.tormeren.duobao.app.AppStatusPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The traffic input dialog saves the typed plan size; an empty entry only shows a tip. */
@RunWith(RobolectricTestRunner.class)
public class ViewInputTrafficDialogFragmentTest {

    @Test
    public void planSizeTypedIsSavedAndEmptyIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewInputTrafficDialogFragment dialog = ViewInputTrafficDialogFragment.newInstance(1);
        final int[] dismissed = {0};
        dialog.setCallback(() -> dismissed[0]++);
        dialog.showIn(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        TextView apply = dialog.getView().findViewById(R.id.start_apply);
        assertEquals("设置套餐", ((TextView) dialog.getView().findViewById(R.id.title_view)).getText().toString());
        apply.performClick();
        assertEquals("请输入具体数值后再确认", ShadowToast.getTextOfLatestToast());
        assertNull(AppStatusPrefs.getString2(activity, AppStatusPrefs.flowSimpleCountKey));
        assertEquals(0, dismissed[0]);
        assertTrue(dialog.isAdded());

        ((EditText) dialog.getView().findViewById(R.id.et_input)).setText("5");
        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", AppStatusPrefs.getString2(activity, AppStatusPrefs.flowSimpleCountKey));
        assertNull(AppStatusPrefs.getString2(activity, AppStatusPrefs.flowTipCountKey));
        assertEquals(1, dismissed[0]);
        assertTrue(!dialog.isAdded());
    }
}
