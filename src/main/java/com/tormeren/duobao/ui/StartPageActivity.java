/*
 * Runs the launch screen: it waits for the privacy agreement, fetches and applies server host
 * settings, shows a splash ad, and then opens the main or review-channel screen with the launch
 * intent. The work is a tree of BaseTask objects driven by StartHandler on the main thread.
 * HostConfigTask runs on its own thread and, when it completes, posts MSG_TASK so the handler
 * starts its child SplashAdTask. Navigation happens once every task in the tree reports done and a
 * minimum display time has passed, or earlier on skip, video end or the 5 second timeout; all of
 * these go through NavigateTask. If a ready ad is clicked and the app is paused, onPause clears
 * pending messages and onResume navigates on return.
 */
package com.tormeren.duobao.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.branonex.adstatistic.AdStatistics;
import cn.branonex.analytics.StatAgent;
import cn.branonex.user.storage.UserPrefs;

import com.tormeren.duobao.R;
import com.tormeren.duobao.api.ApiConfig;
import com.tormeren.duobao.app.AdAnalytics;
import com.tormeren.duobao.app.AppStatusPrefs;
import com.tormeren.duobao.app.CustomApplication;
import com.tormeren.duobao.app.EventTracker;
import com.tormeren.duobao.app.HttpPrefs;
import com.tormeren.duobao.ui.main.MainActivity;
import com.tormeren.duobao.ui.main.review.ViewTrafficManagerActivity;
import com.tormeren.duobao.utils.IntentNavigator;
import com.tormeren.duobao.utils.LoginManager;
import com.tormeren.duobao.utils.ReviewUtils;
import com.tormeren.duobao.widget.dialog.CustomDialogFragment;
import com.dratetia.support.ad.data.AdData;
import com.dratetia.support.ad.gdt.data.GDTAdData;
import com.dratetia.support.ad.gdt.view.splash.GdtSplashProvider;
import com.dratetia.support.ad.pangolin.data.PangolinAdData;
import com.dratetia.support.ad.pangolin.view.express.PangolinSplashProvider;
import com.dratetia.support.ad.view.AdStateListener;
import com.dratetia.support.ad.view.splash.AdSplashView;
import com.dratetia.support.ad.view.splash.SplashImageRenderer;
import com.dratetia.support.ad.view.splash.SplashVideoRenderer;
import com.dratetia.support.config.RemoteConfig;
import com.dratetia.support.clutils.helper.CipherHelper;
import com.dratetia.support.clutils.helper.HttpRequest;
import com.dratetia.support.clutils.utils.ActivityReleaseUtils;
import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.AppStateUtils;
import com.dratetia.support.clutils.utils.DisplayUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.dratetia.support.privacy.AgreementUtils;
import com.dratetia.support.privacy.CLPrivacyAgreementDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import javax.crypto.Cipher;

import kotlin.Unit;

import okhttp3.HttpUrl;

public class StartPageActivity extends AppCompatActivity {
    /**
     * Static, so it keeps the time of the last splash ad impression across instances in the same
     * process; 0 means none yet, which selects the shorter 1800 ms minimum display time in
     * StartHandler.
     */
    static long lastAdShownTime;
    /**
     * Created only after the early-return checks in onCreate, so it can still be null in
     * onDestroy.
     */
    private StartHandler handler;
    /**
     * One shared Runnable: StartHandler posts it, while startSplash and onResume call it directly.
     */
    private final NavigateTask navigateTask = new NavigateTask(this);
    private Intent intent;
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * Set in onPause while an ad click is pending, so the next onResume navigates in place of the
     * handler messages that were dropped.
     */
    private volatile boolean resumeNavigate = false;
    /**
     * True from an accepted ad click until the next onPause; it tells onPause that leaving the
     * screen should defer navigation.
     */
    private volatile boolean waitingForAd = false;
    /**
     * Set when a ready GDTAdData is clicked; once true, skipWhenNoAd no longer skips to main.
     */
    private boolean gdtAdShown = false;

    private View skipLayout;
    private TextView skipText;
    private ProgressBar skipProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdStatistics.EventRecorder.INSTANCE.dispatchType("2");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RemoteConfig.getInstance().init(this, "YOUR_APP_ID");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_page);

        LogUtils.d("onCreate = [" + System.currentTimeMillis() + "]");

        intent = getIntent();

        // A notification intent returns here, before the handler, the skip views or any loading
        // are set up.
        if (IntentNavigator.isNotificationIntent(intent)) {
            return;
        }

        // With nothing to open, the splash is bypassed and the review-channel or normal main
        // screen starts directly.
        if (IntentNavigator.isOpenNothing(intent)) {
            if (ReviewUtils.isAppReviewChannel(this)) {
                startActivity(new Intent(this, ViewTrafficManagerActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return;
        }

        screenWidth = AndroidUtils.getWindowWidth(this);
        screenHeight = AppStatusPrefs.getWelcomeAppCode(this);

        // The status bar call uses reflection and returns false quietly where the flag does not
        // exist.
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBarDarkMode(getWindow(), true);
        }

        // Created on the main thread, so all task messages and posted navigation run there.
        handler = new StartHandler(this);

        skipLayout = findViewById(R.id.skip_layout);
        skipText = findViewById(R.id.skip_tv);
        skipProgress = findViewById(R.id.progress_skip);

        // Host loading and ads start only after the agreement is stored; until then the agreement
        // and exit dialogs alternate.
        if (!AgreementUtils.isAgreed(this)) {
            // 首次弹框
            showPrivacyDialog();
        } else {
            startSplash();
        }
    }

    /**
     * Shows the agreement dialog with two link URLs passed as format arguments for the protocol
     * text; agreeing continues to startSplash, declining opens the exit confirmation.
     */
    private void showPrivacyDialog() {
        Bundle args = new Bundle();
        args.putString("protocol_title", "上网分红宝平台隐私政策");
        args.putInt("protocol_content", R.string.app_protocol);
        args.putString("protocol_des", "如您同意此协议，请点击「同意」并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。");
        ArrayList<String> urls = new ArrayList<>();
        urls.add("https://company.example/url/Hh9FzJk5");
        urls.add("https://company.example/url/ka8FzJk6");
        args.putStringArrayList("content_format_args", urls);
        CLPrivacyAgreementDialog.Companion.show(this, args, this::onPrivacyAgreed, this::showExitDialog);
    }

    /**
     * Persists agreement first, so later launches go straight from onCreate to startSplash.
     */
    private void onPrivacyAgreed(DialogInterface dialog, int which) {
        AgreementUtils.setAgreed(this);
        startSplash();
    }

    /**
     * Not cancelable, so the user must either exit or return to the agreement dialog.
     */
    private void showExitDialog(DialogInterface dialog, int which) {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", "隐私保护提示");
        args.putString("content", "上网分红宝坚决保障您的隐私信息安全，您的信息仅用于为您提供服务或改善服务体验。\n" +
                "如您确实无法认同此政策，可退出应用。\n");
        args.putFloat("titleFontSize", 18);
        args.putFloat("contentFontSize", 12);
        args.putInt("contentGravity", Gravity.START);
        args.putString("buttonConfirmText", "退出应用");
        args.putString("buttonCancelText", "返回");
        dialogFragment.setCancelable(false);
        dialogFragment.setArguments(args);
        dialogFragment.setPositiveButtonListener(this::onExitConfirmed);
        dialogFragment.setNegativeButtonListener(this::onExitCancelled);
        dialogFragment.showDialog(getSupportFragmentManager());
    }

    /**
     * Finishes the activity and reports exit to the statistics agent; no loading or navigation has
     * been started.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
        StatAgent.onExit(this);
    }

    /**
     * Re-shows the agreement, so declining and returning can repeat any number of times.
     */
    private void onExitCancelled(DialogInterface dialog, int which) {
        showPrivacyDialog();
    }

    /**
     * A launch from source 1 navigates at once, without host loading or ads.
     */
    protected void startSplash() {
        if (IntentNavigator.isFromSource(intent, 1)) {
            navigateTask.run();
            finish();
            return;
        }

        // 需要加载广告
        EventTracker.trackEvent(this, "AdCheck", "进入StartPage");

        loadSplashAd();
        // The skip listener is set after the task tree starts; a tap goes through skipToMain to
        // MSG_FINISHED.
        skipText.setOnClickListener(this::onSkipClicked);

        // Logged-in users get their auth cookie and user info refreshed; these calls are not part
        // of the task tree the handler waits on.
        if (UserPrefs.isLoggedIn(this)) {
            LoginManager.INSTANCE.refreshAuthCookie();
            LoginManager.INSTANCE.refreshUserInfo(this);
        }
    }

    private void onSkipClicked(View v) {
        skipToMain(v.getContext());
    }

    /**
     * Swaps the skip text for a progress bar and sends MSG_FINISHED, which cancels every task and
     * navigates.
     */
    private void skipToMain(Context context) {
        skipText.setVisibility(View.INVISIBLE);
        skipProgress.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(StartHandler.MSG_FINISHED);
    }

    /**
     * Used after a ready ad is clicked: MSG_WAIT_FOR_AD replaces the pending timeout with a 2 s
     * one, and waitingForAd makes a following onPause move navigation to onResume.
     */
    private void waitForAd() {
        skipText.setVisibility(View.INVISIBLE);
        skipProgress.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(StartHandler.MSG_WAIT_FOR_AD);
        waitingForAd = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatAgent.onResume(this);
        if (resumeNavigate) { // 如果来自于广告页面，直接跳转
            navigateTask.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatAgent.onPause(this);
        if (waitingForAd) { // 弹出了广告，挂起接下来的界面切换
            // Drops the pending 2 s timeout and any posted navigateTask, so nothing navigates
            // while the ad's screen is in front; onResume takes over.
            handler.removeCallbacksAndMessages(null);
            resumeNavigate = true;
            waitingForAd = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early; clearing messages keeps a posted navigateTask from
        // running after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        ActivityReleaseUtils.release(this);
    }

    /**
     * 加载启动页广告.
     */
    private void loadSplashAd() {
        EventTracker.trackEvent(this, "AdCheck", "需要加载开屏广告");
        startAdTask();
    }

    /**
     * Builds a two-level tree with HostConfigTask on top and SplashAdTask as its only subtask, so
     * the ad starts only after host loading completes, whether or not it succeeded.
     */
    private void startAdTask() {
        BaseTask hostTask = new HostConfigTask(handler, this);
        handler.addTask(hostTask);
        hostTask.getSubTasks().offer(new SplashAdTask(handler, this));
        // Also arms the 5 s overall timeout.
        handler.startTasks();
    }

    /**
     * Sets or clears a status-bar dark-text flag through a vendor-specific LayoutParams class
     * found by reflection; returns true only when the reflective call succeeded, and false for a
     * null window or any exception.
     */
    public boolean setStatusBarDarkMode(Window window, boolean isDarkMode) {
        boolean result = false;
        if (null != window) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    // The flag is passed as both value and mask to set it; passing 0 with the flag
                    // as mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag); // 状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);            // 清除黑色字体
                }
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Performs the navigation and finishes the start page; the timeout, skip, task completion and
     * return from an ad all end here.
     */
    private static class NavigateTask implements Runnable {
        private StartPageActivity activity;

        NavigateTask(StartPageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Context context = activity.getApplicationContext();
            // Being offline only shows a toast; navigation still happens.
            if (NetworkUtils.isNotConnected(context)) {
                Toast.makeText(context, "没有可用网络，请确认已连接网络！", Toast.LENGTH_LONG).show();
            }

            // Makes the handler ignore later MSG_TASK messages, so a task that completes late
            // cannot schedule a second navigation.
            activity.handler.finished = true;

            if (ReviewUtils.isAppReviewChannel(activity)) {
                // The launch intent is passed along with the target class chosen by channel.
                IntentNavigator.openActivityFromIntent(activity, activity.intent, ViewTrafficManagerActivity.class);
            } else {
                IntentNavigator.openActivityFromIntent(activity, activity.intent, MainActivity.class);
            }
            activity.finish();
        }
    }

    /**
     * Drives the task tree on the main thread and decides when to navigate; it holds the activity
     * weakly, so pending messages do not keep a finished activity reachable.
     */
    private static class StartHandler extends Handler {
        private static final int MSG_TASK = 1;
        private static final int MSG_TIMEOUT = 2;
        private static final int MSG_FINISHED = 3;
        private static final int MSG_WAIT_FOR_AD = 4;

        private final WeakReference<StartPageActivity> activityRef;
        /**
         * Top-level tasks only; subtasks live in each task's own queue.
         */
        private Queue<BaseTask> tasks = new LinkedList<>();
        /**
         * Base time for the 1800 ms minimum when no ad has been shown.
         */
        private long startTime;
        /**
         * Once true, further MSG_TASK messages are ignored.
         */
        private boolean finished;
        private long delayMs;

        StartHandler(StartPageActivity activity) {
            activityRef = new WeakReference<>(activity);
            startTime = System.currentTimeMillis();
        }

        void addTask(BaseTask task) {
            tasks.add(task);
        }

        /**
         * Starts each top-level task on a new thread or inline, as the task asks, then arms the 5
         * s timeout that forces navigation if the tree has not finished by then.
         */
        void startTasks() {
            for (BaseTask task : tasks) {
                if (task.runInBackground()) {
                    Thread thread = new Thread(task);
                    task.thread = thread;
                    thread.start();
                } else {
                    task.run();
                }
            }
            sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
        }

        /**
         * Cancels the whole tree depth-first, children before their parent, so running threads and
         * countdowns stop before navigation.
         */
        void runTaskQueue(Queue<BaseTask> tasks) {
            for (BaseTask task : tasks) {
                if (null != task.getSubTasks() && task.getSubTasks().size() > 0) {
                    runTaskQueue(task.getSubTasks());
                }
                task.cancel();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent by BaseTask.complete with the finishing task as obj; that task's subtasks start
            // now, which is how SplashAdTask waits for host config.
            case MSG_TASK:
                if (finished) {
                    return;
                }
                BaseTask task = (BaseTask) msg.obj;
                Queue<BaseTask> subTasks = task.getSubTasks();
                for (BaseTask subTask : subTasks) {
                    if (subTask.runInBackground()) {
                        Thread thread = new Thread(subTask);
                        subTask.thread = thread;
                        thread.start();
                    } else {
                        subTask.run();
                    }
                }

                // Checks the whole tree, not just this task; SplashAdTask has only just started,
                // so the host config's MSG_TASK usually just starts the ad and returns.
                if (allTasksDone(this.tasks)) {
                    LogUtils.d("time2 = [" + System.currentTimeMillis() + "]");
                    finished = true;
                    long baseTime;
                    // With no ad shown yet, the splash stays at least 1800 ms from handler
                    // creation; after an impression it waits until 5000 ms past lastAdShownTime.
                    // Example: an empty ad result at 800 ms gives interval 800 and navigation
                    // posted 1000 ms later; a countdown ending 4990 ms after the impression posts
                    // navigation 10 ms later.
                    if (0 == lastAdShownTime) {
                        delayMs = 1800;
                        baseTime = startTime;
                    } else {
                        delayMs = 5000;
                        baseTime = lastAdShownTime;
                    }

                    long interval = System.currentTimeMillis() - baseTime;
                    LogUtils.d("interval = [" + interval + "]");
                    // Posting keeps navigation after the current message; the isFinishing check
                    // skips an activity that is already leaving.
                    if (interval > delayMs) {
                        StartPageActivity activity = activityRef.get();
                        if (null != activity && !activity.isFinishing()) {
                            post(activity.navigateTask);
                        }
                    } else {
                        StartPageActivity activity = activityRef.get();
                        if (null != activity && !activity.isFinishing()) {
                            postDelayed(activity.navigateTask, delayMs - interval);
                        }
                    }
                }
                break;
            // Skip, video end and timeout all clear pending messages, cancel every task and
            // navigate immediately.
            case MSG_FINISHED:
            case MSG_TIMEOUT:
                removeCallbacksAndMessages(null);
                runTaskQueue(tasks);
                StartPageActivity activity = activityRef.get();
                if (null != activity && !activity.isFinishing()) {
                    post(activity.navigateTask);
                }
                break;
            case MSG_WAIT_FOR_AD:
                // 等待广告，2s 后超时跳转
                removeCallbacksAndMessages(null);
                sendEmptyMessageDelayed(MSG_TIMEOUT, 2000);
            default:
                break;
            }
        }

        /**
         * Depth-first: a task counts as done only if it and every task below it are done; an empty
         * queue counts as done.
         */
        private boolean allTasksDone(Queue<BaseTask> tasks) {
            boolean done = true;
            for (BaseTask task : tasks) {
                if (!task.isDone()) {
                    done = false;
                    break;
                }

                if (null != task.getSubTasks() && task.getSubTasks().size() > 0) {
                    done = allTasksDone(task.getSubTasks());
                    if (!done) {
                        break;
                    }
                }
            }
            return done;
        }

    }

    /**
     * Inner, non-static class because it updates the activity's skip views; it runs inline on the
     * main thread when host config completes.
     */
    private class SplashAdTask extends BaseTask {
        /**
         * Created on the first impression; cancel stops it.
         */
        private CountDownTimer countdown;

        SplashAdTask(StartHandler handler, Context context) {
            super(handler, context);
            // Resets the stored flag for each new splash; only a click on an ad that is not ready
            // sets it back to true.
            AppStatusPrefs.putBoolean("duobao_common_status",
                    this.context,
                    "whether_invoke_home_page_picture_url",
                    false);
        }

        @Override
        public void cancel() {
            super.cancel();
            if (null != countdown) {
                countdown.cancel();
                skipText.setText("跳过");
            }
        }

        @Override
        public void run() {
            AdSplashView adView = findViewById(R.id.ad_view);

            int logoHeight = getLogoHeight();

            // The first provider gets the skip text view and skipWhenNoAd as its callback.
            adView.addProvider(new GdtSplashProvider(skipText, () -> skipWhenNoAd(adView)));
            // The second provider is sized to the full screen width by the screen height less 102
            // dp.
            adView.addProvider(new PangolinSplashProvider(AndroidUtils.getScreenWidth(context),
                    AndroidUtils.getScreenHeight(context) - DisplayUtils.dp2px(102)));
            adView.addRenderer(new SplashImageRenderer());
            // Video end sends MSG_FINISHED, which navigates at once; a playback error only hides
            // the ad view and leaves navigation to the countdown, the timeout or skip.
            adView.addRenderer(new SplashVideoRenderer(new SplashVideoRenderer.PlaybackListener() {
                @Override
                public void onCompletion2() {
                    // 视频播放结束
                    if (!AppStateUtils.isActivityDestroyed(StartPageActivity.this)) {
                        StartPageActivity.this.handler.sendEmptyMessage(StartHandler.MSG_FINISHED);
                    }
                }

                @Override
                public void onError2() {
                    adView.setVisibility(View.GONE);
                }
            }));
            // The ad version from the statistics recorder is the only id set.
            adView.setIds(new String[]{AdStatistics.EventRecorder.INSTANCE.getAdVersion()});
            adView.setStateListener(new AdStateListener() {
                // Load timing, reported with the empty result and with the impression.
                private long startMillis;
                private long elapsedMillis;

                @Override
                public void onLoadStart() {
                    startMillis = System.currentTimeMillis();
                    EventTracker.trackEvent(adView.getContext(), "AdCheck", "开屏广告开始加载");
                }

                @Override
                public void onLoadSuccess() {
                    elapsedMillis = System.currentTimeMillis() - startMillis;
                    EventTracker.trackEvent(adView.getContext(), "AdCheck", "开屏广告加载成功");
                }

                // Empty and failed loads complete the task, so navigation follows the 1800 ms
                // minimum, or the 5000 ms rule if an earlier ad set lastAdShownTime; a failure
                // reports -1 as its time.
                @Override
                public void onLoadEmpty() {
                    elapsedMillis = System.currentTimeMillis() - startMillis;
                    AdAnalytics.recordSplashLoad(
                            StartPageActivity.this.getApplicationContext(),
                            AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                            elapsedMillis,
                            "",
                            -1);
                    complete(true);
                    EventTracker.trackEvent(adView.getContext(), "AdCheck", "开屏广告加载为空");
                }

                @Override
                public void onLoadFailed() {
                    AdAnalytics.recordSplashLoad(
                            StartPageActivity.this.getApplicationContext(),
                            AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                            -1,
                            "",
                            -1);
                    complete(true);
                    EventTracker.trackEvent(adView.getContext(), "AdCheck", "开屏广告加载失败");
                }

                @Override
                public void onAdShow(AdData adData) {
                    EventTracker.trackEvent(adView.getContext(), "AdCheck", "开屏广告曝光");
                    AdStatistics.EventRecorder.INSTANCE.dispatchType("6");
                    // 非超时
                    handler.removeMessages(StartHandler.MSG_TIMEOUT);
                    // Becomes the base time for the 5000 ms delay, so a finished countdown
                    // navigates at about the moment it ends.
                    lastAdShownTime = System.currentTimeMillis();
                    AdAnalytics.recordSplashShow(
                            StartPageActivity.this.getApplicationContext(),
                            AdStatistics.EventRecorder.INSTANCE.getAdVersion(),
                            elapsedMillis);
                    // After an impression, the countdown's onFinish is what completes this task.
                    startCountdown();
                }

                @Override
                public void onAdClick(AdData adData) {
                    AdStatistics.EventRecorder.INSTANCE.dispatchType("7");
                    // For a ready ad, the countdown stops and waitForAd arms a 2 s timeout; if the
                    // click then pauses the activity, onPause moves navigation to onResume.
                    if ((adData instanceof PangolinAdData && ((PangolinAdData) adData).isReady())
                            || (adData instanceof GDTAdData && ((GDTAdData) adData).isAdReady())) {
                        // 准备好了
                        gdtAdShown = (adData instanceof GDTAdData);
                        if (null != countdown) {
                            countdown.cancel();
                            skipText.setText("跳过");
                        }
                        waitForAd();
                    } else {
                        // 没有准备好
                        AppStatusPrefs.putBoolean("duobao_common_status",
                                StartPageActivity.this,
                                "whether_invoke_home_page_picture_url",
                                true);
                        skipToMain(StartPageActivity.this);
                    }
                }

                @Override
                public void onSkipClick() {
                    // Other ad types are ignored by this callback.
                    if (adView.getCurrentAd() instanceof PangolinAdData) {
                        // 穿山甲广告，点击跳过
                        skipToMain(context);
                    }
                }
            });

            // Results are reported through the state listener set above.
            adView.load(StartPageActivity.this);
        }

        /**
         * Returns Unit because the provider takes a Kotlin function; it does nothing once
         * gdtAdShown is set.
         */
        private Unit skipWhenNoAd(AdSplashView adView) {
            if (!gdtAdShown) {
                skipToMain(adView.getContext());
            }
            return Unit.INSTANCE;
        }

        /**
         * The null check keeps a second impression from starting another timer; it runs 5000 ms
         * with 1000 ms ticks and shows the rounded seconds left.
         */
        private void startCountdown() {
            if (null == countdown) {
                countdown = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished1) {
                        float sec = millisUntilFinished1 / 1000f;
                        LogUtils.d("tick: " + millisUntilFinished1);
                        skipText.setText(String.format(Locale.getDefault(), "%d 跳过", Math.round(sec)));
                        // Example: a tick at 4998 ms shows 5 and leaves the alpha unchanged; the
                        // next, at about 3998 ms, rounds to 4 and makes the skip layout fully
                        // opaque.
                        if (Math.round(sec) <= 4) {
                            skipLayout.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onFinish() {
                        skipText.setText("跳过");
                        // Completes the task; the resulting MSG_TASK finds the tree done and
                        // navigates by the 5000 ms rule.
                        complete(true);
                    }
                };

                skipText.setText("5 跳过");
                skipText.setVisibility(View.VISIBLE);
                countdown.start();
            }
        }

        /**
         * Computes the on-screen height of a logo drawable plus the logo view's vertical margins,
         * decoding bounds only so no pixel data is loaded.
         */
        private int getLogoHeight() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            {
                TypedValue typedValue = new TypedValue();
                context.getResources().getValue(R.drawable.img_intro_logo, typedValue, true);
                int density = typedValue.density;
                // Maps the resource density to BitmapFactory's: default becomes 160 dpi, an
                // explicit density is kept as is, and no density leaves inDensity unset.
                if (density == TypedValue.DENSITY_DEFAULT) {
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                } else if (density != TypedValue.DENSITY_NONE) {
                    options.inDensity = density;
                }
                options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            }
            BitmapFactory.decodeResource(context.getResources(), R.drawable.img_big_logo, options);
            View logo = findViewById(R.id.logo);
            // Scales the decoded height to the display density; adding half of inDensity before
            // the integer division rounds to nearest. Example: 101 px from 320 to 480 dpi gives
            // (48480 + 160) / 320 = 152.
            return ((options.outHeight * options.inTargetDensity) + (options.inDensity >> 1)) / options.inDensity
                    + ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).topMargin + ((ViewGroup.MarginLayoutParams) logo.getLayoutParams()).bottomMargin;
        }

        /**
         * Stays on the main thread because it touches views.
         */
        @Override
        public boolean runInBackground() {
            return false;
        }
    }

    /**
     * Node of the task tree: a Runnable with done and cancelled flags and its own queue of
     * subtasks, which StartHandler starts when this task completes.
     */
    private abstract static class BaseTask implements Runnable {
        /**
         * Set by StartHandler only for background tasks, so HostConfigTask can interrupt it.
         */
        Thread thread;
        protected Context context;
        protected Handler handler;
        boolean cancelled;
        private boolean done;
        private Queue<BaseTask> subTasks = new LinkedList<>();

        BaseTask(StartHandler handler, Context context) {
            this.handler = handler;
            // Keeps only the application context, so a background thread does not hold the
            // activity.
            this.context = context.getApplicationContext();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isDone() {
            return done;
        }

        /**
         * Safe to call from a background thread because it only sends a message; the handler then
         * starts subtasks and checks the whole tree.
         */
        public void complete(boolean done) {
            this.done = done;
            handler.sendMessage(handler.obtainMessage(StartHandler.MSG_TASK, this));
        }

        public Queue<BaseTask> getSubTasks() {
            return this.subTasks;
        }

        public boolean runInBackground() {
            return false;
        }
    }

    /**
     * Fetches encrypted host settings on a background thread, falls back to the last saved copy,
     * decrypts and applies them, then completes so the splash ad can start.
     */
    private static class HostConfigTask extends BaseTask {
        HostConfigTask(StartHandler handler, Context context) {
            super(handler, context);
            try {
                // Class.forName loads ApiConfig and runs its static initialization on the creating
                // thread, before the background thread uses it.
                Class.forName(ApiConfig.class.getName());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Environment types 1 and 2 skip fetching and go straight to completion.
            if (CustomApplication.envType != 2 && CustomApplication.envType != 1) {
                String hostConfigEncoded = null;
                try {
                    int env = HttpPrefs.getEnv(context);
                    HttpUrl httpUrl = HttpUrl.parse("https://passport.company.example/app/host/");
                    if (httpUrl != null) {
                        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                        // The env parameter is added only for a positive stored environment.
                        if (env > 0) {
                            urlBuilder.addQueryParameter("env", String.valueOf(env));
                        }
                        ApiConfig.addCommonParams(urlBuilder);
                        String url = urlBuilder.build().toString();
                        if (LogUtils.isDebug()) {
                            LogUtils.d(url);
                        }

                        // Checked before the blocking request, so a task already cancelled by the
                        // timeout skips the network call.
                        if (cancelled) {
                            return;
                        }

                        HttpRequest request = HttpRequest.get(url);
                        if (request.ok()) {
                            String data = request.body();
                            JsonElement element = new JsonParser().parse(data);
                            JsonObject dataObject = element.getAsJsonObject();
                            // Only code 1 yields data.hosts; any other response or a parse error
                            // leaves hostConfigEncoded null, since every throwable is ignored.
                            int code = dataObject.get("code").getAsInt();
                            if (code == 1) {
                                JsonObject obj = dataObject.getAsJsonObject("data");
                                hostConfigEncoded = obj.get("hosts").getAsString();
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }

                // Falls back to the value saved by an earlier apply.
                if (TextUtils.isEmpty(hostConfigEncoded)) {
                    hostConfigEncoded = HttpPrefs.getGetUrl(context);
                }

                if (cancelled) {
                    return;
                }

                if (!TextUtils.isEmpty(hostConfigEncoded)) {
                    try {
                        // Saved only after decryptAndApply returns without throwing.
                        decryptAndApply(hostConfigEncoded);
                        // 保存
                        HttpPrefs.setGetUrl(context, hostConfigEncoded);
                    } catch (Throwable ignore) {
                    }
                }
            }

            // A cancelled task never calls complete; cancellation only happens on the paths that
            // navigate anyway.
            if (cancelled) {
                return;
            }

            complete(true);
        }

        /**
         * Decodes Base64 without line wrapping, decrypts with the helper's cipher and hands the
         * resulting JSON object to ApiConfig; a null cipher applies nothing and throws nothing.
         */
        private void decryptAndApply(String hostConfigEncoded) throws Throwable {
            Cipher cipher = CipherHelper.getDecryptCipher();
            if (null != cipher) {
                byte[] result = cipher.doFinal(Base64.decode(hostConfigEncoded.getBytes(), Base64.NO_WRAP));
                // Uses the platform default charset.
                String json = new String(result);
                if (LogUtils.isDebug()) {
                    LogUtils.d(json);
                }
                JsonElement element = new JsonParser().parse(json);
                JsonObject hostsObject = element.getAsJsonObject();

                ApiConfig.loadHosts(hostsObject);
            }
        }

        /**
         * Interrupts the thread after setting the flag; run checks the flag between its steps.
         */
        @Override
        public void cancel() {
            super.cancel();
            if (null != thread) {
                thread.interrupt();
            }
        }

        @Override
        public boolean runInBackground() {
            return true;
        }
    }
}
