package com.dratetia.module.feedback.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.support.courier.ClfeedbackCourierClient;
import com.dratetia.support.courier.Courier;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feedback route opens the fill-in screen; an empty report is refused, a written one reaches the server and shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class FillFeedbackActivityTest {
    @Test
    public void aReportIsSubmittedAndListed() throws Exception {
        SignedIn.account();

        Activity host = Robolectric.setupActivity(Activity.class);
        assertTrue(Courier.getInstance().getService(ClfeedbackCourierClient.class).enterFillFeedbackActivity(host, "926", null, null));
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(FillFeedbackActivity.class.getName(), next.getComponent().getClassName());
        FillFeedbackActivity screen = Robolectric.buildActivity(FillFeedbackActivity.class, next).setup().get();
        View root = screen.getWindow().getDecorView();

        root.findViewWithTag("submit").performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewWithTag("content")).setText("提现一直没有到账");
        ((EditText) root.findViewWithTag("contact")).setText("13800000000");
        root.findViewWithTag("submit").performClick();
        LinearLayout history = root.findViewWithTag("history");
        for (int i = 0; i < 100 && history.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) history.getChildAt(0)).getText().toString().contains("提现一直没有到账"));
    }
}
