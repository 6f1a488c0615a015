package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shared by the SDK stand-ins in stubs/android (outside ad SDKs that no registry serves): the plain
 * placeholder creative they serve (a solid block of the SDK's colour with a word on it), the same
 * creative as an image file for SDKs that hand out image URLs, the reward-video player, and
 * delivery of their callbacks on the main Looper.
 */
public final class StandIn {
    public static final String WORD = "广告";
    /** How long a stand-in reward video "plays" before its reward is reported. */
    public static final long REWARD_AFTER_MS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** A solid block of the given colour with the word centred on it in white. */
    public static TextView creative(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setMinHeight((int) (96 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** The creative drawn into a PNG in the cache folder; returns its file:// URL. */
    public static String imageUrl(Context context, String word, int color, int width, int height) {
        File file = new File(context.getCacheDir(), "standin-" + Integer.toHexString(color) + "-" + width + "x" + height + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(height / 4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(word, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                return "";
            }
        }
        return Uri.fromFile(file).toString();
    }

    /** What a stand-in reward video reports, in the order it happens. */
    public interface RewardEvents {
        void onShow();

        void onClick();

        void onReward();

        void onClose();
    }

    /**
     * Plays a stand-in reward video: a full-screen dialog showing the creative. Show is reported at
     * once, the reward after REWARD_AFTER_MS of play; a tap on the creative is a click; "关闭" (or
     * back) closes it, and closing before the end forfeits the reward.
     */
    public static void playReward(Activity activity, int color, final RewardEvents events) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        TextView creative = creative(activity, WORD, color);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.onClick();
            }
        });
        root.addView(creative, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setPadding(32, 16, 32, 16);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        final Runnable reward = new Runnable() {
            @Override
            public void run() {
                events.onReward();
            }
        };
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                cancel(reward);
                events.onClose();
            }
        });
        dialog.show();
        post(new Runnable() {
            @Override
            public void run() {
                events.onShow();
            }
        });
        postDelayed(reward, REWARD_AFTER_MS);
    }
}
