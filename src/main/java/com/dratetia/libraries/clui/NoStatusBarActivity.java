/*
 * Base activity for screens that may draw behind the status bar. Subclasses opt in by overriding
 * shouldUseTranslucentStatus(), which returns false here. When it returns true, onCreate makes the
 * decor view's first child fit system windows and sets full-screen layout flags chosen by API
 * level. Separately, on API 23 and up, it tries to turn status bar icons dark through a window
 * method looked up by reflection. onDestroy passes the activity to ActivityReleaseUtils after the
 * superclass teardown.
 */
package com.dratetia.libraries.clui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dratetia.support.clutils.utils.ActivityReleaseUtils;

import java.lang.reflect.Method;

/**
 * 无状态栏的Activity
 */
public class NoStatusBarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked after super.onCreate, so a subclass override decides before any window flag is
        // changed.
        if (shouldUseTranslucentStatus()) {
            View t = ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
            if (t != null) {
                // Fitting system windows on the content root pads it by the status bar height
                // while the window itself is laid out full screen.
                ViewCompat.setFitsSystemWindows(t, true);
            }
            // 透明状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This branch covers only API 19 and 20, since 21 and up took the branch above;
                // these versions also need the window-level translucent flag.
                setTranslucentStatus(true);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // API 16 to 18 get only the layout flags, with no translucent status flag.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // Runs even when translucent status is off. On windows without the reflected class the
        // call simply returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 将状态栏icon和文字颜色改成黑色
            setMiuiStatusBarDarkMode(getWindow(), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityReleaseUtils.release(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            // OR adds just the translucent bit, and AND with its complement clears just that bit;
            // other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        // Setting the attributes back is what makes the window apply the changed flags.
        win.setAttributes(winParams);
    }

    /**
     * 设置状态栏图标为深色和MIUI特定的文字风格
     *
     * @param window 需要修改的window
     * @param dark   是否把状态栏文字及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    protected boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it, and
                // passing 0 with the flag as mask clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // True only when the class, field and method were all found and the call
                // succeeded; any exception falls through to false.
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Default false, so unless a subclass overrides this, onCreate only makes the dark icon
     * attempt.
     */
    protected boolean shouldUseTranslucentStatus() {
        return false;
    }
}
