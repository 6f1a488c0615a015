package com.tormeren.duobao;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tormeren.duobao.ui.PageScript;
import com.tormeren.duobao.ui.setting.SignedIn;
import com.tormeren.duobao.ui.tool.PhoneTrafficCounters;
import com.tormeren.duobao.widget.dialog.VerifyCodeDialog;
import com.tormeren.duobao.wxapi.WeChatHost;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.service.JPushMessageReceiver;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run of the app (scripts/run-app.sh): Android starts the Application named in
 * the manifest and then the LAUNCHER activity; this class then plays the user's steps, one a line,
 * from the file in -Dsteps: tap, type, scroll, back, launch, wait, grant, push, wechat, js, dump. As
 * Android does, it runs the services the app starts, pauses and stops a screen that another
 * covers, and hands a screen's result to the screen that started it for one; a started video ends after VIDEO_MS. It also plays the phone's other apps: WeChat (installed, it answers an auth request with
 * a code through the app's WXEntryActivity), the camera and gallery (CameraAndGallery), QQ, Qzone and Weibo
 * taking shares (ShareTargets), the calendar (CalendarHost), the package installer (PackageInstaller), the
 * push service, and the WebView's fetch of a page of duobao.server. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private int startId;
    private Toast toast;
    private ShadowActivity.PermissionsRequest answered;
    private Intent launch;
    private final Map<WebView, String> fetched = new WeakHashMap<>(), answers = new WeakHashMap<>();
    /** The started intents that asked for a result, and each app screen started by one (Android hands its result to its caller). */
    private final Set<Intent.FilterComparison> forResult = new HashSet<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private final Set<View> playing = new HashSet<>();
    /** How long a video plays on this phone: the creatives the local server serves carry no length of their own. */
    private static final int VIDEO_MS = 15_000;

    @Test
    public void run() throws Exception {
        System.out.println("local server: " + stubs.server.LocalServer.start());
        // the app's clock moves only with the steps (wait N: N ms): a frame is drawn when the clock reaches it, not by moving it
        ShadowChoreographer.setPaused(true);
        String pkg = app.getPackageName();
        if (Boolean.getBoolean("duobao.review")) {
            // installed as a store-review build: the manifest's APP_REVIEW_CHANNEL meta-data is true
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.metaData.putBoolean("APP_REVIEW_CHANNEL", true);
        }
        WeChatHost.install(app);
        CameraAndGallery.install(app);
        ShareTargets.install(app);
        CalendarHost.install();
        PackageInstaller.install(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        System.out.println("application: " + app.getClass().getName());
        launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            fail("the manifest has no LAUNCHER activity yet: the app's start does not compile (see README, excluded files)");
        }
        launch.setClassName(pkg, found.get(0).activityInfo.name);
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) launch.setData(Uri.parse(uri));
        start(extras(new Intent(launch), System.getProperty("extras", "")));
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(steps));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("\n> " + line);
            step(line);
            follow();
            dump();
        }
    }

    /** key=value,key=value as string extras of intent; a value may hold commas (JSON) where no key= follows them. */
    private static Intent extras(Intent intent, String extras) {
        for (String extra : extras.split(",(?=[\\w.]+=)")) {
            if (extra.contains("=")) intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        return intent;
    }

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls || stack.get(i).get().isFinishing()) continue;
                // singleTask: Android closes the screens above the running one and hands it the intent
                boolean onTop = true;
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                    if (onTop) c.pause().stop();
                    onTop = false;
                    if (!c.get().isDestroyed()) c.destroy();
                }
                if (onTop) stack.get(i).pause().newIntent(intent).resume();
                else stack.get(i).newIntent(intent).restart().resume();
                follow();
                dump();
                return;
            }
        }
        // the screen below is paused while the new one starts, and stopped once it covers it
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) below.stop();
        follow();
        dump();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user leaves the top screen for another app (the system's settings, the camera) and comes back; then is what happens before the screen resumes. */
    private void away(Callable<?> then) throws Exception {
        ActivityController<? extends Activity> c = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (c != null) c.pause().stop().restart();
        then.call();
        if (c != null) c.resume();
    }

    private void step(String line) throws Exception {
        String[] p = line.split(" ", 3);
        Activity a = top();
        switch (p[0]) {
            case "tap": {
                View v = find(line.substring(4).trim());
                if (v == null) System.out.println("no such view: " + line.substring(4).trim());
                else tap(v);
                break;
            }
            case "type": {
                View v = find(p[1]);
                if (v instanceof EditText) ((EditText) v).setText(p.length > 2 ? read(p[2]) : "");
                else System.out.println("no text field: " + p[1]);
                break;
            }
            case "scroll": // a swipe up (or down): the lists in front show their next (or previous) rows
                if (front() == null || scroll(front().getDecorView(), line.endsWith(" up") ? -1 : 1) == 0) System.out.println("nothing to scroll");
                break;
            case "back": // the back key, down and up, to the window in front
                if (front() != null) {
                    front().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    front().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "launch": // the user taps the app's icon again: a new start once the app ended, else its task comes to front
                if (stack.isEmpty()) start(new Intent(launch));
                break;
            case "wait":
                LooperWait.idle(Long.parseLong(p[1]));
                break;
            case "grant": // the system's prompt and settings: the user allows what the screen asked, phone state and usage access
                away(() -> {
                    PhoneTrafficCounters.grantUsageAccess(app);
                    ShadowActivity.PermissionsRequest asked = a == null ? null : shadowOf(a).getLastRequestedPermission();
                    if (asked == null || asked == answered) return null;
                    answered = asked;
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                    return null;
                });
                break;
            case "push": // the push service hands the app an event: register, message, arrived or opened, with its extras
                app.sendBroadcast(extras(JPushMessageReceiver.eventIntent(app, p[1]), p.length > 2 ? p[2] : ""));
                break;
            case "wechat": // the user taps the app's message in WeChat, which asks the app to show it
                System.out.println("WeChat: the user opens the app's message");
                start(WeChatHost.showMessage(app, p.length > 1 ? line.substring(7) : ""));
                break;
            case "js": { // the shown page's script calls the app's bridge
                WebView page = a == null ? null : (WebView) find(a.getWindow().getDecorView(), WebView.class::isInstance);
                if (page == null) System.out.println("no page shown");
                else PageScript.call(page, PageScript.link(p[1], p.length > 2 ? p[2].replace("\"@page\"", JSONObject.quote(answers.get(page))) : ""));
                break;
            }
            case "dump":
                break;
            default:
                System.out.println("unknown step: " + line);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the user reads off the screen or the phone: "@captcha" is the code that the shown captcha image draws, "@sms:<phone>" the SMS code that the phone got. */
    private static String read(String text) throws Exception {
        if (text.equals("@captcha")) {
            Field token = VerifyCodeDialog.class.getDeclaredField("captchaToken");
            token.setAccessible(true);
            return SignedIn.<Map<String, String>>server("CAPTCHAS").get((String) token.get(ShadowDialog.getLatestDialog()));
        }
        return text.startsWith("@sms:") ? SignedIn.<Map<String, String>>server("SMS").get(text.substring(5)) : text;
    }

    /** Starts the screens of this app that the last step asked for, answers the other apps' parts, runs started services, and ends finished screens. */
    private void follow() throws Exception {
        for (int guard = 0; guard < 10; guard++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) break;
            for (ShadowActivity.IntentForResult r; top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode >= 0) forResult.add(new Intent.FilterComparison(r.intent));
                else forResult.remove(new Intent.FilterComparison(r.intent));
            }
            String pkg = app.getPackageName();
            Intent answer = next.getComponent() == null ? CameraAndGallery.answer(app, next) : null;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                System.out.println("start " + next.getComponent().getClassName());
                start(next);
                if (forResult.remove(new Intent.FilterComparison(next))) requests.put(top(), next);
            } else if (next.getComponent() != null && WeChatHost.PACKAGE.equals(next.getComponent().getPackageName())) {
                answerWeChat(next);
            } else if (answer != null) {
                System.out.println("camera or gallery answers " + next);
                away(() -> answer(top(), next, Activity.RESULT_OK, answer));
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) { // the system's prompt: see dump, grant
                System.out.println("intent to another app: " + next);
            }
        }
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            // Android creates a started service once, then hands it each start command
            Service service = services.get(s.getComponent().getClassName());
            if (service == null) {
                System.out.println("service " + s.getComponent().getClassName());
                service = Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().get();
                services.put(s.getComponent().getClassName(), service);
            }
            service.onStartCommand(s, 0, ++startId);
        }
        services.values().removeIf(service -> {
            if (shadowOf(service).isStoppedBySelf()) service.onDestroy();
            return shadowOf(service).isStoppedBySelf();
        });
        Activity was = top();
        Callable<?> result = () -> null;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) continue;
            stack.remove(i);
            if (c.get() == was) c.pause().stop();
            if (!c.get().isDestroyed()) c.destroy();
            Intent request = requests.remove(c.get());
            Activity caller = i > 0 ? stack.get(i - 1).get() : null;
            if (request != null && caller != null) result = () -> answer(caller, request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        if (top() != was && top() != null) stack.get(stack.size() - 1).restart();
        result.call(); // as Android does, the caller gets the result before it resumes
        if (top() != was && top() != null) stack.get(stack.size() - 1).resume();
        for (View root : roots()) play(root);
        fetch();
    }

    /** The result of a screen started for one (the camera's, the gallery's, an app screen's) reaches its caller's onActivityResult. */
    private static Object answer(Activity caller, Intent request, int code, Intent data) {
        System.out.println("result " + code + " to " + caller.getClass().getName());
        shadowOf(caller).receiveResult(request, code, data);
        return null;
    }

    /** The phone's player: a video that a screen started ends after VIDEO_MS (its completion listener fires) unless its screen went first. */
    private void play(View v) {
        if (v instanceof VideoView && shadowOf((VideoView) v).getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START && playing.add(v)) {
            shadowOf((VideoView) v).setDuration(VIDEO_MS);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (v.isAttachedToWindow() && shadowOf((VideoView) v).getOnCompletionListener() != null) shadowOf((VideoView) v).getOnCompletionListener().onCompletion(null);
            }, VIDEO_MS);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) play(((ViewGroup) v).getChildAt(i));
    }

    /** The phone's WebView fetches its page of duobao.server with the cookies the app set for it: once loaded, and again once the app set others (the page's script asks anew). */
    private void fetch() throws Exception {
        WebView page = top() == null ? null : (WebView) find(top().getWindow().getDecorView(), WebView.class::isInstance);
        String url = page == null ? null : shadowOf(page).getLastLoadedUrl();
        if (url == null || !url.startsWith(System.getProperty("duobao.server"))) return;
        String cookie = CookieManager.getInstance().getCookie(url);
        if ((url + cookie).equals(fetched.put(page, url + cookie))) return;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            answers.put(page, in.hasNext() ? in.next() : "");
        }
    }

    /** WeChat's part: the user agrees, and WeChat sends the auth code back to the app. */
    private void answerWeChat(Intent request) throws Exception {
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(request.getExtras());
        System.out.println("WeChat: auth request " + req.scope + ", answered with a code");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-runner";
        resp.state = req.state;
        start(WeChatHost.answer(app, resp));
    }

    /** The activity a dialog was made for, or null for one of the application's. */
    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The dialogs showing, each once, in the order they were shown. */
    private static Set<Dialog> dialogs() {
        Set<Dialog> shown = new LinkedHashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : dialogs()) {
            if (d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    /** The window a finger reaches: the last dialog shown over the top screen, else the screen. */
    private Window front() {
        Window front = top() == null ? null : top().getWindow();
        for (Dialog d : dialogs()) {
            if (owner(d) == top() && d.getWindow() != null) front = d.getWindow();
        }
        return front;
    }

    /** The view in front that the user names by its id, text, hint, content description or image. */
    private View find(String key) {
        return front() == null ? null : find(front().getDecorView(), v -> key.equals(idName(v)) || key.equals(text(v))
                || key.equals(hint(v)) || key.equals(description(v)) || key.equals(drawableName(v)));
    }

    private static View find(View v, Predicate<View> match) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (match.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            // a child scrolled wholly out of its parent (a ViewPager's page not shown) is off the screen;
            // computeScroll is the frame drawn meanwhile: a scroll under way (a page turn) is where it is by now
            if (i == 0) v.computeScroll();
            if (v.getWidth() > 0 && child.getWidth() > 0 && (child.getRight() <= v.getScrollX() || child.getLeft() >= v.getScrollX() + v.getWidth())) continue;
            View f = find(child, match);
            if (f != null) return f;
        }
        return null;
    }

    /** A finger's tap: the view or its nearest clickable parent fires, a row of a dialog's list fires the list's item click; a disabled view does not fire. */
    private static void tap(View v) {
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
        if (!c.isClickable() && !(c.getParent() instanceof AdapterView)) c = v;
        if (!c.isEnabled()) {
            System.out.println("disabled: the tap does nothing");
        } else if (!c.isClickable() && c.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            int position = list.getPositionForView(c);
            list.performItemClick(c, position, list.getItemIdAtPosition(position));
        } else {
            c.performClick();
        }
    }

    /** Moves each list or scroll view under v that can go further in direction (1 down, -1 up) by its height; returns how many moved. */
    private static int scroll(View v, int direction) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        if (v.canScrollVertically(direction)) {
            if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(direction * v.getHeight());
            else v.scrollBy(0, direction * v.getHeight());
            return 1;
        }
        int moved = 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) moved += scroll(((ViewGroup) v).getChildAt(i), direction);
        return moved;
    }

    private void dump() {
        Activity a = top();
        System.out.println("== screen: " + (a == null ? "(none: the app ended)" : a.getClass().getName()));
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) System.out.println("   dialog fragment: " + f.getClass().getName());
            }
        }
        for (Dialog d : dialogs()) System.out.println("   dialog: " + d.getClass().getName());
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("   toast: \"" + ShadowToast.getTextOfLatestToast() + '"');
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("   notification: \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + '"'
                    + (n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? " progress (indeterminate)"
                    : n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0 ? " progress " + n.extras.getInt(Notification.EXTRA_PROGRESS) + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) : ""));
        }
        ShadowActivity.PermissionsRequest asked = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (asked != null && asked != answered) System.out.println("   the system asks to allow " + String.join(", ", asked.requestedPermissions) + " (grant)");
        for (View root : roots()) print(root, 1);
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        if (!idName(v).isEmpty()) sb.append(" #").append(idName(v));
        if (!text(v).isEmpty()) sb.append(" \"").append(text(v).replace('\n', ' ')).append('"');
        if (!hint(v).isEmpty() && text(v).isEmpty()) sb.append(" hint \"").append(hint(v)).append('"');
        if (!description(v).isEmpty()) sb.append(" description \"").append(description(v)).append('"');
        if (!drawableName(v).isEmpty()) sb.append(" image ").append(drawableName(v));
        if (BadgeText.of(v) != null) sb.append(" badge ").append(BadgeText.of(v));
        if (v instanceof WebView) sb.append(" page ").append(shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof WebView && shadowOf((WebView) v).getLastEvaluatedJavascript() != null) {
            sb.append(" answered: ").append(shadowOf((WebView) v).getLastEvaluatedJavascript());
        }
        if (answers.containsKey(v)) sb.append(" page's answer: ").append(answers.get(v));
        if (sb.length() > 0) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) line.append("  ");
            line.append(v.getClass().getSimpleName()).append(sb);
            if (v instanceof Checkable) line.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) line.append(" [disabled]");
            System.out.println(line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static String hint(View v) {
        return v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : "";
    }

    private static String description(View v) {
        return v.getContentDescription() != null ? v.getContentDescription().toString() : "";
    }

    /** The name of the image resource an ImageView shows ("" for an image made in code, e.g. from a bitmap). */
    private static String drawableName(View v) {
        try {
            int id = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() : 0;
            return id > 0 ? v.getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
