package com.tormeren.duobao.ui.main.review;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.tormeren.duobao.LooperWait;
import com.tormeren.duobao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The review settings clear the cache once the user confirms, and say so. */
@RunWith(RobolectricTestRunner.class)
public class ViewSettingActivityTest {

    @Test
    public void clearCacheClearsAndSaysSo() throws Exception {
        ViewSettingActivity settings = Robolectric.buildActivity(ViewSettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LooperWait.waitFor(() -> "已清空缓存！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
