/*
 * Static entry point for the analytics code: init builds one shared StatConfig, and the lifecycle
 * hooks, onEvent and onStat turn calls into tasks queued on a single worker thread. Events and
 * page loads go to the event store, request metrics go to the request-stat store, and flushes and
 * uploads send them out. A listener registered with AppForegroundStateManager at class load starts
 * a session on each return to the foreground and stops the flush timer on leaving it. Recording
 * calls do nothing until init has created the event store.
 */
package cn.branonex.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.branonex.analytics.sender.StatSender;
import cn.branonex.analytics.model.RequestStatModel;
import cn.branonex.analytics.storage.EventLogStore;
import cn.branonex.analytics.storage.RequestStatStore;

import com.dratetia.support.clutils.utils.AndroidUtils;
import com.dratetia.support.clutils.utils.EmptyUtils;
import com.dratetia.support.clutils.utils.LogUtils;
import com.dratetia.support.clutils.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计工具类
 */
public class StatAgent {

    /**
     * Shared by every task; it is null until init and is assigned nowhere else, so a second init
     * keeps the first config.
     */
    private static StatConfig currentConfig;

    /**
     * One worker thread, so queued tasks run one at a time in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Regenerated on each foreground transition when the SDK is initialized.
     */
    protected static String sessionId;

    /**
     * Resume time in milliseconds keyed by full activity class name; onPause removes the entry to
     * compute time on screen, and onExit clears the map.
     */
    private static Map<String, Long> activityStartTimes = new HashMap<>();

    public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 记录用户在使用过程中操作的事件，例如点击、长按、滑动等操作
     *
     * @param context   上下文对象，不能为空
     * @param eventName 事件名称（eventName）为事件的标识，例如： click, scroll.
     */
    public static void onEvent(Context context, String eventName) {
        // Passing null params makes EventTask take the no-parameter recording path.
        onEvent(context, eventName, null);
    }

    /**
     * 记录用户在使用过程中操作的事件，例如点击、长按、滑动等操作
     *
     * @param context   上下文对象，不能为空
     * @param eventName 事件名称（eventName）为事件的标识，例如： click, scroll.
     * @param params    参数集合
     */
    public static void onEvent(Context context, String eventName, HashMap<String, ?> params) {
        // The context is only null-checked here; recording uses the config captured at init.
        if (context == null) {
            LogUtils.log("unexpected null context in onEvent");
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // Events sent before init are dropped, not queued for later.
        if (isInitialized())
            submit(new EventTask(currentConfig, eventName, params));
    }

    public static void onStat(Context context, RequestStatModel statModel) {
        // Metrics are discarded outright when there is no network, rather than stored for a later
        // upload.
        if (context == null
            || statModel == null
            || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        if (currentConfig == null) return;


        // The flag is cleared before the task is queued, so the IP lookup runs at most once per
        // process and is not retried if it fails.
        if (needIpFetch) {
            needIpFetch = false;
            FetchIpTask task = new FetchIpTask();
            submit(task);
        }

        if (EmptyUtils.isEmpty(currentConfig.requestStatStore)) {
            currentConfig.requestStatStore = new RequestStatStore(context);
        }

        // The carrier is resolved on first use and the cached name is reused after that.
        if (EmptyUtils.isEmpty(carrier)) {
            carrier = CarrierResolver.resolveCarrier(context);
        }

        RequestStatModel.ClientInfoEntity clientInfo = statModel.client_info;
        // These fields are set now on the caller's thread, so on the first call network_name is
        // still null: the IP fetch queued above has not run yet.
        if (clientInfo != null) {
            clientInfo.network_type = NetworkUtils.getNetworkType(context);
            clientInfo.network_sub_type = carrier;
            clientInfo.network_name = ipAddress;
        }

        // The save is queued behind any IP fetch, on the same single worker.
        SaveStatTask saveStatTask = new SaveStatTask(currentConfig.requestStatStore, statModel);
        submit(saveStatTask);
    }


    /**
     * 调用 Activity 的 onResume 时，必须调用此函数。
     *
     * @param activity Activity 对象
     */
    public static void onResume(Activity activity) {
        if (activity == null) {
            LogUtils.log("unexpected null context in onResume");
            return;
        }

        // Visibility is reported before the init check, so foreground tracking works even before
        // init.
        AppForegroundStateManager.getInstance().onActivityVisible(activity);
        ComponentName componentName = activity.getComponentName();
        if (componentName == null) return;

        if (!isInitialized()) return;

        String classname = componentName.getClassName();
        String shortname = componentName.getShortClassName();
        LogUtils.log("className： " + classname);

        // A second resume without a pause in between overwrites the earlier start time.
        activityStartTimes.put(classname, System.currentTimeMillis());

        HashMap<String, Object> params = new HashMap<>();
        params.put("class", shortname);
        params.put("method", "onResume");

        PageLoadTask loadTask = new PageLoadTask(currentConfig, params);
        submit(loadTask);
    }


    /**
     * 调用 Activity 的 onPause 时，必须调用此函数。
     *
     * @param activity Activity 对象
     */
    public static void onPause(Activity activity) {
        if (activity == null) {
            LogUtils.log("unexpected null context in onPause");
            return;
        }

        // As in onResume, visibility is reported whether or not the SDK is initialized.
        AppForegroundStateManager.getInstance().onActivityNotVisible(activity);
        ComponentName componentName = activity.getComponentName();
        if (componentName != null && isInitialized()) {
            String classname = componentName.getClassName();
            String shortname = componentName.getShortClassName();

            // remove returns null when no start time was stored, for example if the resume
            // happened before init, and then no pause event is sent.
            Long startTs = activityStartTimes.remove(classname);
            if (startTs != null) {
                // Example: resumed at 1000 ms and paused at 4500 ms gives usetime 3500.
                long activityDur = System.currentTimeMillis() - startTs;
                LogUtils.log("className： " + classname + "---activityDur: " + activityDur);

                HashMap<String, Object> params = new HashMap<>();
                params.put("class", shortname);
                params.put("method", "onPause");
                params.put("usetime", activityDur);

                PageLoadTask loadTask = new PageLoadTask(currentConfig, params);
                submit(loadTask);
            }
        }
        // Runs on the caller's thread, even when the component name is null.
        if (isInitialized())
            currentConfig.eventStore.recordDuration();
    }


    /**
     * 退出程序时需要调用，用来统计程序运行时长
     *
     * @param context 上下文对象
     */
    public static void onExit(Context context) {
        // The store calls below run directly on the caller's thread, not on the worker.
        AppForegroundStateManager.getInstance().onAppExit();
        if (isInitialized()) {
            currentConfig.eventStore.resetColdFlag();
            currentConfig.eventStore.recordDuration();
        }

        // Cancelling and clearing the timer stops the periodic flush; the foreground listener does
        // the same when the app goes to the background.
        if (currentConfig != null && currentConfig.flushTimer != null) {
            currentConfig.flushTimer.cancel();
            currentConfig.flushTimer = null;
        }

        // After this, a pause for an activity still open finds no start time and sends no page
        // event.
        activityStartTimes.clear();
    }

    /**
     * 初始化配置
     *
     * @param context            上下文对象
     * @param deviceInfoProvider 设备信息提供者
     */
    public static void init(Context context, DeviceInfoProvider deviceInfoProvider) {
        // Only the first call has an effect; later calls, even with a different provider, are
        // ignored.
        if (currentConfig == null) {
            currentConfig = new StatConfig();
            // Without a provider, deviceId, channel and appVersion stay null.
            if (deviceInfoProvider != null) {
                currentConfig.deviceInfoProvider = deviceInfoProvider;
                currentConfig.deviceId = deviceInfoProvider.getDeviceId(context);
                currentConfig.channel = deviceInfoProvider.getChannel(context);
                currentConfig.appVersion = deviceInfoProvider.getAppVersion(context);
            }
            currentConfig.deviceModel = Build.MODEL.toLowerCase(Locale.getDefault());
            currentConfig.deviceBrand = Build.BRAND;
            currentConfig.screenResolution = AndroidUtils.getScreenResolution(context);
            currentConfig.rootFlag = AndroidUtils.isRooted() ? 1 : 0;
            currentConfig.networkType = AndroidUtils.getNetworkType(context);
            currentConfig.country = Locale.getDefault().getCountry();
            currentConfig.language = Locale.getDefault().getLanguage();
            // isInitialized turns true once this field is set, so recording starts only after the
            // store exists.
            currentConfig.eventStore = new EventLogStore(context);
            currentConfig.requestStatStore = new RequestStatStore(context);
            // The config keeps the application context rather than the context the caller passed
            // in.
            currentConfig.appContext = context.getApplicationContext();
        }
    }

    /**
     * Both checks are needed because currentConfig is assigned before its event store is created
     * in init.
     */
    public static boolean isInitialized() {
        return currentConfig != null && currentConfig.eventStore != null;
    }

    /**
     * Runs on the calling thread: the worker for event tasks, the timer thread for the periodic
     * flush.
     */
    static void flushEvents() {
        StatSender.flush(currentConfig);
    }

    /**
     * The upload is queued, so it runs after any saves already waiting on the worker.
     */
    static void uploadRecords() {
        UploadTask task = new UploadTask(currentConfig);
        submit(task);
    }

    private static String carrier = null;
    /**
     * Written by FetchIpTask on the worker thread and copied into each metric by onStat.
     */
    static String ipAddress = null;
    private static boolean needIpFetch = true;

    /**
     * Every task goes through here to reach the single worker.
     */
    private static void submit(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (Exception e) {
            executor.shutdown();
        }
    }

    private static final AppForegroundStateManager.OnAppForegroundStateChangeListener foregroundListener = new AppForegroundStateManager.OnAppForegroundStateChangeListener() {
        @Override
        public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState state) {
            // Entering the foreground starts a new session, records a launch, queues an upload of
            // pending metrics, then starts the sender.
            if (AppForegroundStateManager.AppForegroundState.IN_FOREGROUND == state) {
                if (isInitialized()) {
                    sessionId = AndroidUtils.generateSessionId();
                    currentConfig.eventStore.recordLaunch(currentConfig);
                    StatAgent.uploadRecords();
                }
                StatSender.start(currentConfig);
            } else {
                if (currentConfig != null && currentConfig.flushTimer != null) {
                    currentConfig.flushTimer.cancel();
                    currentConfig.flushTimer = null;
                }
            }
        }
    };

    static {
        // Registers the listener once, when the class is first used, for example by the first
        // onResume.
        AppForegroundStateManager.getInstance().addListener(foregroundListener);
    }

    /**
     * init calls only the Context overloads for the device ID, channel and app version;
     * StatConfig.generateId uses getAppVersion(context).
     */
    public interface DeviceInfoProvider {
        String getDeviceId();

        String getDeviceId(Context context);

        String getAppVersion();

        String getAppVersion(Context context);

        String getAppKey();

        String getChannel();

        String getChannel(Context context);

        String getUid(Context context);

        String getCityCode();

        String getLat();

        String getLng();

    }

}
