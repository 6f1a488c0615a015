package com.tormeren.duobao.ui.tool;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormeren.duobao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The traffic manager lists the apps' mobile and Wi-Fi use for today and this month. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TrafficManagerActivityTest {
    private Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        PhoneTrafficCounters.grantUsageAccess(app);
        int video = PhoneTrafficCounters.installApp(app, "com.sample.video", "视频", 10101);
        int reader = PhoneTrafficCounters.installApp(app, "com.sample.reader", "阅读", 10102);
        PhoneTrafficCounters.record(video, false, System.currentTimeMillis(), 3 * 1024 * 1024);
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(monthStart.get(Calendar.YEAR), monthStart.get(Calendar.MONTH), 1, 0, 0, 0);
        PhoneTrafficCounters.record(reader, true, monthStart.getTimeInMillis() + 1000, 6 * 1024 * 1024);
    }

    /** The app rows shown, "name use" each, once the list has loaded. */
    public static List<String> rows(ViewGroup list) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.app_name);
                if (name != null) {
                    rows.add(name.getText() + " " + ((TextView) list.getChildAt(c).findViewById(R.id.app_traffic)).getText());
                }
            }
        }
        return rows;
    }

    @Test
    public void todaysMobileListLoadsFirstAndTheMonthsWifiListOnTheCards() throws Exception {
        TrafficManagerActivity activity = Robolectric.buildActivity(TrafficManagerActivity.class,
                new android.content.Intent().putExtra(TrafficManagerActivity.KEY_TRAFFIC_TYPE, 1)).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        String self = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        // today, mobile: the app itself (seeded 1.5 MB) and the video app; the reader used Wi-Fi only
        assertEquals(java.util.Arrays.asList("视频 3.00MB", self + " 1.50MB"), rows(list));

        // the month tab, then the Wi-Fi card
        View header = list.getChildAt(0);
        header.findViewById(R.id.month).performClick();
        rows(list);
        header.findViewById(R.id.right_traffic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("阅读 6.00MB", self + " 4.00MB"), rows(list));
    }
}
