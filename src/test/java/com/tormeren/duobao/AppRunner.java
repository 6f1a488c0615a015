package com.tormeren.duobao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tormeren.duobao.ui.setting.SignedIn;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run of the app (scripts/run-app.sh): Android starts the Application named in
 * the manifest and then the LAUNCHER activity; this class then plays the user's steps, one a line,
 * from the file in -Dsteps: tap, type, back, wait, grant, dump. It also plays the WeChat app: installed,
 * it answers an auth request with a code through the app's WXEntryActivity. Not a test: surefire runs
 * it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        System.out.println("local server: " + stubs.server.LocalServer.start());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (Boolean.getBoolean("duobao.review")) {
            // installed as a store-review build: the manifest's APP_REVIEW_CHANNEL meta-data is true
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.metaData.putBoolean("APP_REVIEW_CHANNEL", true);
        }
        WeChatHost.install(RuntimeEnvironment.getApplication());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            fail("the manifest has no LAUNCHER activity yet: the app's start does not compile (see README, excluded files)");
        }
        launch.setClassName(pkg, found.get(0).activityInfo.name);
        String uri = System.getProperty("uri", "");
        if (!uri.isEmpty()) launch.setData(Uri.parse(uri));
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
        }
        start(launch);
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

    private void start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() != cls || stack.get(i).get().isFinishing()) continue;
                // singleTask: Android closes the screens above the running one and hands it the intent
                while (stack.size() > i + 1) {
                    ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                }
                stack.get(i).newIntent(intent);
                follow();
                dump();
                return;
            }
        }
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        follow();
        dump();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void step(String line) throws Exception {
        String[] p = line.split(" ", 3);
        Activity a = top();
        switch (p[0]) {
            case "tap": {
                View v = find(line.substring(4).trim());
                if (v == null) System.out.println("no such view: " + line.substring(4).trim());
                else v.performClick();
                break;
            }
            case "type": {
                View v = find(p[1]);
                if (v instanceof EditText) ((EditText) v).setText(p.length > 2 ? read(p[2]) : "");
                else System.out.println("no text field: " + p[1]);
                break;
            }
            case "back":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) d.onBackPressed();
                else if (a != null) a.onBackPressed();
                break;
            case "wait":
                LooperWait.idle(Long.parseLong(p[1]));
                break;
            case "grant": // the user allows phone state and usage access in the system's prompt and settings
                com.tormeren.duobao.ui.tool.PhoneTrafficCounters.grantUsageAccess(RuntimeEnvironment.getApplication());
                break;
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

    /** Starts the screens of this app that the last step asked for; prints intents meant for other apps. */
    private void follow() throws Exception {
        for (int guard = 0; guard < 10; guard++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                System.out.println("start " + next.getComponent().getClassName());
                start(next);
            } else if (next.getComponent() != null && WeChatHost.PACKAGE.equals(next.getComponent().getPackageName())) {
                answerWeChat(next);
            } else {
                System.out.println("intent to another app: " + next);
            }
        }
        while (!stack.isEmpty() && (top().isFinishing() || top().isDestroyed())) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
            if (!stack.isEmpty()) stack.get(stack.size() - 1).resume();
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
        start(WeChatHost.answer(RuntimeEnvironment.getApplication(), resp));
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void dump() {
        Activity a = top();
        System.out.println("== screen: " + (a == null ? "(none: the app ended)" : a.getClass().getName()));
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) System.out.println("   dialog fragment: " + f.getClass().getName());
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) System.out.println("   dialog: " + d.getClass().getName());
        }
        for (View root : roots()) print(root, 1);
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(v.getClass().getSimpleName());
            if (!id.isEmpty()) sb.append(" #").append(id);
            if (!text.isEmpty()) sb.append(" \"").append(text).append('"');
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
            if (!v.isEnabled()) sb.append(" [disabled]");
            System.out.println(sb);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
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
