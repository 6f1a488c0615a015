package com.tormeren.duobao.ui.main;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.tormeren.duobao.BadgeText;
import com.tormeren.duobao.R;
import com.tormeren.duobao.service.DownloadService;
import com.tormeren.duobao.ui.CommonBrowserActivity;
import com.tormeren.duobao.ui.setting.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.tormeren.duobao.LooperWait.waitFor;

/** The main screen's update check, browser from its intent, tab badge and guide overlay. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The shown update dialog; a guest's new-user tip may show beside it. */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.clui_update_dialog_title) != null) return d;
        }
        return null;
    }

    @Test
    public void aNewerReleaseIsOfferedAndConfirmingDownloadsIt() throws Exception {
        LocalServer.set("release.versionCode", "9999");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> updateDialog() != null);
        } finally {
            LocalServer.set("release.versionCode", "0");
        }
        Dialog update = updateDialog();
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.clui_update_dialog_title)).getText().toString());
        update.findViewById(R.id.clui_update_dialog_confirm_btn).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("extra_url").endsWith("/download/2.0.0.apk"));
    }

    @Test
    public void aSourceWithAUrlOpensTheBrowser() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("_from_", 1).putExtra("_from_url_", "http://127.0.0.1:9/page");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/page", next.getStringExtra("news_url"));
    }

    @Test
    public void anUnreadMessageBadgesTheMineTab() throws Exception {
        SignedIn.account();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View icon = ((TabLayout) main.findViewById(R.id.tab)).getTabAt(3).getCustomView().findViewById(R.id.fl_icon);
        waitFor(() -> "1".equals(BadgeText.of(icon)));
    }

    @Test
    public void theGuideShowsOnTheHomeTabAndTapsThrough() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View guide = main.findViewById(R.id.guide_view);
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        View steps = guide;
        steps.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_b).getVisibility());
        steps.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_c).getVisibility());
        steps.performClick();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
