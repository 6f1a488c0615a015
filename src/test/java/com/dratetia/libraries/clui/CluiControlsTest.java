package com.dratetia.libraries.clui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.dratetia.libraries.clui.badge.BadgeDrawable;
import com.dratetia.libraries.clui.date.CLDatePicker;
import com.dratetia.libraries.clui.date.CLDatePickerDialog;
import com.dratetia.libraries.clui.grid.CLGridView;
import com.dratetia.libraries.clui.image.user.PersonImageViewV2;
import com.dratetia.libraries.clui.multitype.MultiTypeAdapter;
import com.dratetia.libraries.clui.multitype.list.items.FootItem;
import com.dratetia.libraries.clui.multitype.list.items.HeadItem;
import com.dratetia.libraries.clui.multitype.list.items.Item;
import com.dratetia.libraries.clui.multitype.list.provider.FootProvider;
import com.dratetia.libraries.clui.multitype.list.provider.HeadProvider;
import com.dratetia.libraries.clui.multitype.list.provider.SpaceProvider;
import com.dratetia.libraries.clui.page.BasePage;
import com.dratetia.libraries.clui.page.PageActivity;
import com.dratetia.libraries.clui.sidebar.CLSideBarView;
import com.dratetia.libraries.clui.text.emoji.EmojiCache;
import com.dratetia.libraries.clui.text.emoji.EmojiLoader;
import com.dratetia.libraries.clui.text.link.LinkTouchMovement;
import com.dratetia.libraries.clui.text.span.TouchableSpan;
import com.dratetia.libraries.clui.tips.CLContentLoadingView;
import com.dratetia.libraries.clui.toolbar.CLButtonMenuActionProvider;
import com.dratetia.libraries.clui.toolbar.CLIconMenuActionProvider;
import com.dratetia.libraries.clui.toolbar.CLTextActionMenuActionProvider;
import com.dratetia.libraries.clui.toolbar.CLTextMenuActionProvider;
import com.dratetia.libraries.clui.toolbar.CLTextTranslucenceMenuActionProvider;
import com.dratetia.libraries.clui.viewpager.CLAutoViewPager;
import com.tormeren.duobao.BadgeText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clui controls that the app does not reach, each put on a screen and used through its
 * public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CluiControlsTest {

    /** A page hosted by PageActivity: shows a line of text and counts back presses. */
    public static class HelloPage extends BasePage {
        static int backs;

        public HelloPage(Activity activity) {
            super(activity);
        }

        @Override
        public int getLayoutId() {
            return R.layout.clui_empty_page_layout;
        }

        @Override
        public void init() {
            TextView text = new TextView(activity);
            text.setText("hello page");
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(text);
        }

        @Override
        public void backPressed() {
            backs++;
        }
    }

    private static <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static FrameLayout root(Activity activity) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void pageActivityHostsThePageNamedInItsIntent() {
        Intent intent = new Intent().putExtra("page", HelloPage.class);
        PageActivity activity = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("hello page", ((TextView) content.getChildAt(content.getChildCount() - 1)).getText().toString());
        HelloPage.backs = 0;
        activity.onBackPressed();
        assertEquals(1, HelloPage.backs);
    }

    @Test
    public void datePickerDialogConfirmsThePickedDay() {
        FragmentActivity activity = screen(FragmentActivity.class);
        CLDatePickerDialog dialog = new CLDatePickerDialog();
        long now = System.currentTimeMillis();
        Bundle args = new Bundle();
        args.putLong(CLDatePickerDialog.PARAM_START_TIME, now);
        args.putLong(CLDatePickerDialog.PARAM_END_TIME, now + 20L * 86_400_000L);
        dialog.setArguments(args);
        final long[] confirmed = {-1};
        dialog.setListener(date -> confirmed[0] = date);
        dialog.show(activity.getSupportFragmentManager(), "date");
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.requireView();
        TextView confirm = root.findViewById(R.id.clui_dialog_date_picker_confirm);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // today is picked until the user taps another day
        assertEquals("确定(" + format.format(new java.util.Date(now)) + ")", confirm.getText().toString());
        RecyclerView months = (RecyclerView) ((ViewGroup) root.findViewById(R.id.clui_dialog_date_picker)).getChildAt(0);
        layout(root, 1080, 1800);
        ViewGroup days = months.getChildAt(0).findViewById(R.id.clui_date_picker_month_container);
        TextView lastEnabled = null;
        for (int i = 0; i < days.getChildCount(); i++) {
            View day = days.getChildAt(i);
            if (day.getVisibility() == View.VISIBLE && day.isEnabled()) {
                lastEnabled = (TextView) day;
            }
        }
        lastEnabled.performClick();
        String shown = confirm.getText().toString();
        confirm.performClick();
        String picked = format.format(new java.util.Date(confirmed[0]));
        assertEquals("确定(" + picked + ")", shown);
        assertTrue(picked.endsWith(String.format("-%02d", Integer.parseInt(lastEnabled.getText().toString()))));
    }

    @Test
    public void gridViewPlacesChildrenInColumns() {
        Activity activity = screen(Activity.class);
        CLGridView grid = new CLGridView(activity);
        grid.setHorizontalSpace(10);
        grid.setVerticalSpace(8);
        for (int i = 0; i < 6; i++) {
            View cell = new View(activity);
            cell.setMinimumHeight(50);
            grid.addView(cell);
        }
        root(activity).addView(grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        // 4 columns of (400 - 30) / 4 = 92 px; the fifth cell opens the second row
        View fifth = grid.getChildAt(5);
        assertEquals(102, fifth.getLeft());
        assertEquals(58, fifth.getTop());
        assertEquals(108, grid.getMeasuredHeight());
    }

    @Test
    public void textMenuActionShowsTitleEnabledStateAndBadge() {
        Activity activity = screen(Activity.class);
        // the badge's text appearance needs a Material theme
        CLTextMenuActionProvider provider = new CLTextMenuActionProvider(
                new android.view.ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light));
        View action = provider.onCreateActionView(new RoboMenuItem().setTitle("编辑"));
        root(activity).addView(action);
        TextView title = (TextView) ((ViewGroup) action).getChildAt(0);
        assertEquals("编辑", title.getText().toString());
        provider.setTitle("完成");
        assertEquals("完成", title.getText().toString());
        provider.setEnabled(false);
        assertEquals(false, title.isEnabled());

        BadgeDrawable badge = provider.getOrCreateBadge();
        badge.setBadgeNumber(5);
        layout(action, 200, 100);
        // the badge draws its number in the title's overlay, sized to the title
        assertEquals("5", BadgeText.of(title));
        assertEquals(title.getWidth(), badge.getBounds().width());
        provider.removeBadge();
        assertTrue(badge.getCallback() == null);
    }

    @Test
    public void toolbarActionProvidersShowTheirItemAndFollowEnabledAndBadgeCalls() {
        Activity activity = screen(Activity.class);
        // the badge's text appearance needs a Material theme
        android.content.Context themed = new android.view.ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);
        ViewGroup bar = new android.widget.LinearLayout(activity);
        root(activity).addView(bar);

        CLButtonMenuActionProvider button = new CLButtonMenuActionProvider(themed);
        ViewGroup buttonAction = (ViewGroup) button.onCreateActionView(new RoboMenuItem().setTitle("保存"));
        bar.addView(buttonAction);
        TextView buttonText = (TextView) buttonAction.getChildAt(0);
        assertEquals("保存", buttonText.getText().toString());
        button.setTitle("已保存");
        assertEquals("已保存", buttonText.getText().toString());
        button.setEnabled(false);
        assertFalse(buttonText.isEnabled());

        android.graphics.drawable.ShapeDrawable icon = new android.graphics.drawable.ShapeDrawable();
        icon.setIntrinsicWidth(24);
        icon.setIntrinsicHeight(24);
        CLIconMenuActionProvider iconProvider = new CLIconMenuActionProvider(themed);
        ViewGroup iconAction = (ViewGroup) iconProvider.onCreateActionView(new RoboMenuItem().setIcon(icon));
        bar.addView(iconAction);
        android.widget.ImageView iconView = (android.widget.ImageView) iconAction.getChildAt(0);
        assertTrue(androidx.core.graphics.drawable.DrawableCompat.unwrap(iconView.getDrawable()) == icon);
        iconProvider.setEnabled(false);
        assertFalse(iconView.isEnabled());

        CLTextActionMenuActionProvider textAction = new CLTextActionMenuActionProvider(themed);
        ViewGroup textActionView = (ViewGroup) textAction.onCreateActionView(new RoboMenuItem().setTitle("筛选"));
        bar.addView(textActionView);
        CLTextTranslucenceMenuActionProvider translucent = new CLTextTranslucenceMenuActionProvider(themed);
        ViewGroup translucentView = (ViewGroup) translucent.onCreateActionView(new RoboMenuItem().setTitle("跳过"));
        bar.addView(translucentView);
        TextView textActionTitle = (TextView) textActionView.getChildAt(0);
        TextView translucentTitle = (TextView) translucentView.getChildAt(0);
        assertEquals("筛选", textActionTitle.getText().toString());
        assertEquals("跳过", translucentTitle.getText().toString());
        textAction.setTitle("全部");
        translucent.setTitle("3秒");
        assertEquals("全部", textActionTitle.getText().toString());
        assertEquals("3秒", translucentTitle.getText().toString());
        textAction.setEnabled(false);
        assertFalse(textActionTitle.isEnabled());
        assertTrue(translucent.isEnabled());

        // each badge draws in the overlay of the view that shows the item
        BadgeDrawable iconBadge = iconProvider.getOrCreateBadge();
        BadgeDrawable textBadge = textAction.getOrCreateBadge();
        BadgeDrawable translucentBadge = translucent.getOrCreateBadge();
        layout(bar, 800, 100);
        assertEquals(iconView.getWidth(), iconBadge.getBounds().width());
        assertEquals(textActionTitle.getWidth(), textBadge.getBounds().width());
        assertEquals(translucentTitle.getWidth(), translucentBadge.getBounds().width());
        iconProvider.removeBadge();
        textAction.removeBadge();
        translucent.removeBadge();
        assertTrue(iconBadge.getCallback() == null && textBadge.getCallback() == null
                && translucentBadge.getCallback() == null);
    }

    @Test
    public void sideBarScrollsTheListToTheTouchedLetter() {
        Activity activity = screen(Activity.class);
        FrameLayout root = root(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setHeight(100);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 60;
            }
        });
        CLSideBarView sideBar = new CLSideBarView(activity);
        sideBar.setLetters(new char[]{'A', 'B', 'C'});
        sideBar.setRecyclerView(list);
        sideBar.setLetterPositions(letter -> letter == 'C' ? 40 : -1);
        root.addView(list, new FrameLayout.LayoutParams(1000, 1000));
        root.addView(sideBar, new FrameLayout.LayoutParams(60, 900));
        shadowOf(Looper.getMainLooper()).idle();

        View bar = sideBar.getChildAt(0);
        TextView bubble = (TextView) sideBar.getChildAt(1);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, bar.getHeight() - 5));
        assertEquals("C", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, bar.getHeight() - 5));
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void loadingViewShowsAfterItsDelayAndHides() {
        Activity activity = screen(Activity.class);
        CLContentLoadingView loading = new CLContentLoadingView(activity);
        root(activity).addView(loading);
        assertEquals(View.GONE, loading.getVisibility());
        loading.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, loading.getVisibility());
        loading.hide();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void autoViewPagerAdvancesEveryIntervalAndPausesOnTouch() {
        Activity activity = screen(Activity.class);
        CLAutoViewPager pager = new CLAutoViewPager(activity, null);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setScrollInterval(1000);
        root(activity).addView(pager, new FrameLayout.LayoutParams(500, 300));
        pager.setAutoScroll(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, pager.getCurrentItem());
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, pager.getCurrentItem());
        // a parent taking the gesture cancels the touch; paging resumes as after an up
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void datePickerKeepsATimeOnItsLastDayAndListsThatMonth() {
        CLDatePicker picker = new CLDatePicker(screen(Activity.class));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 2);
        end.set(Calendar.DAY_OF_MONTH, 1);
        picker.setEndTime(end.getTimeInMillis());
        final long[] selected = {-1};
        picker.setOnDateSelectedListener(date -> selected[0] = date);
        end.set(Calendar.HOUR_OF_DAY, 15);
        picker.setSelectedDate(end.getTimeInMillis());
        picker.refresh();
        assertEquals(picker.getEndTime(), selected[0]);
        RecyclerView months = picker.findViewById(R.id.clui_date_picker_date_container);
        assertEquals(3, months.getAdapter().getItemCount());
    }

    @Test
    public void wrapContentViewPagerTakesItsTallestPageHeight() {
        Activity activity = screen(Activity.class);
        CLAutoViewPager pager = new CLAutoViewPager(activity, null);
        pager.setIsHeightWrapContent(true);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setMinimumHeight(position == 0 ? 120 : 200);
                container.addView(page);
                return page;
            }
        });
        root(activity).addView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(200, pager.getMeasuredHeight());
    }

    @Test
    public void emojiLoaderUnpacksTheBundledEmojis() throws Exception {
        Activity activity = screen(Activity.class);
        EmojiLoader.loadEmojis(activity);
        long until = System.currentTimeMillis() + 5000;
        while (!EmojiLoader.emojiReady && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertTrue(EmojiLoader.emojiReady);
        assertTrue(new File(EmojiLoader.getEmojiDir(activity), "emoji_smile").length() > 0);
        assertTrue(EmojiCache.loadedEmojis.containsKey("emoji_smile"));
    }

    @Test
    public void linkTouchMovementClicksTheTouchedSpanOnRelease() {
        Activity activity = screen(Activity.class);
        TextView text = new TextView(activity);
        final int[] clicks = {0};
        SpannableString content = new SpannableString("link and more text");
        content.setSpan(new TouchableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(content, TextView.BufferType.SPANNABLE);
        text.setMovementMethod(LinkTouchMovement.getInstance());
        text.setPadding(40, 40, 0, 0);
        root(activity).addView(text);
        layout(text, 800, 200);
        float y = 40 + text.getLayout().getLineBottom(0) / 2f;
        float x = 40 + text.getLayout().getPrimaryHorizontal(1);
        text.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        text.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void headerSpaceAndFooterRowsShowInAMultiTypeList() {
        Activity activity = screen(Activity.class);
        final List<Object> items = Arrays.asList(new HeadItem(), new Item(), new FootItem());
        MultiTypeAdapter adapter = new MultiTypeAdapter() {
            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        TextView header = new TextView(activity);
        header.setText("列表头部");
        HeadProvider headProvider = new HeadProvider();
        headProvider.setHeadView(header);
        TextView footer = new TextView(activity);
        footer.setText("没有更多了");
        FootProvider footProvider = new FootProvider();
        footProvider.setFootView(footer);
        adapter.register(HeadItem.class, headProvider);
        adapter.register(Item.class, new SpaceProvider());
        adapter.register(FootItem.class, footProvider);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        root(activity).addView(list, new FrameLayout.LayoutParams(500, 800));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        assertTrue(header.getParent() == list.getChildAt(0));
        assertEquals(500, header.getWidth());
        assertEquals(0, list.getChildAt(1).getHeight());
        assertTrue(footer.getParent() == list.getChildAt(2));
        assertEquals(500, footer.getWidth());
    }

    @Test
    public void avatarRoundsItsCornersAndTogglesTheVipBadge() {
        Activity activity = screen(Activity.class);
        PersonImageViewV2 avatar = new PersonImageViewV2(activity);
        root(activity).addView(avatar);
        com.facebook.drawee.view.SimpleDraweeView photo = (com.facebook.drawee.view.SimpleDraweeView) avatar.getChildAt(0);
        avatar.setCorner(12f);
        assertEquals(12f, photo.getHierarchy().getRoundingParams().getCornersRadii()[0], 0f);
        avatar.setVipImgVisible(false);
        assertEquals(View.GONE, avatar.getChildAt(1).getVisibility());
        avatar.setVipImgVisible(true);
        assertEquals(View.VISIBLE, avatar.getChildAt(1).getVisibility());
    }

    @Test
    public void nestedListKeepsHorizontalDragsAndPassesVerticalOnes() {
        Activity activity = screen(Activity.class);
        final Boolean[] disallowed = {null};
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        activity.setContentView(parent);
        NoHScrollRecyclerView list = new NoHScrollRecyclerView(activity, null);
        parent.addView(list);
        list.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(true, disallowed[0]);
        list.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 102, 200));
        assertEquals(false, disallowed[0]);
        list.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 110));
        assertEquals(true, disallowed[0]);
    }
}
