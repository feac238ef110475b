/*
 * Collects view and screen helpers: dp-to-pixel conversion, visibility switching, repositioning a
 * view inside the screen, reading status and navigation bar sizes, detecting a navigation bar,
 * switching a window to full screen, and reading display metrics. Navigation bar detection
 * combines the framework's config_showNavigationBar flag with the qemu.hw.mainkeys system property
 * read through reflection, and getNavigationBarHeight and getScreenHeight build on it. Full-screen
 * switching uses the window FLAG_FULLSCREEN before KitKat and system UI visibility flags from
 * KitKat on. Screen size lookups go through the application instance rather than a caller's
 * context.
 */
package com.velreren.papaqi.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.lang.reflect.Method;

public class LayoutUtils {

    /**
     * Returns 0 when lhs is strictly less than rhs and 1 otherwise, so equal values give 1; for
     * example compareSign(2, 5) is 0 and compareSign(5, 5) is 1.
     */
    public static int compareSign(int lhs, int rhs) {
        return lhs < rhs ? 0 : 1;
    }

    /**
     * dp转px
     */
    public static int dpToPxTyped(Context context, float dpValue) {
        // applyDimension returns dp times density and the cast truncates, so 1 dp at density 1.5
        // gives 1 here, while dpToPx rounds it to 2.
        float value = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context
                .getResources().getDisplayMetrics());
        return (int) value;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 动态隐藏或者显示一个view
     */
    public static void toggleVisibility(View tv) {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE; only VISIBLE becomes
        // GONE.
        if (tv.getVisibility() == View.VISIBLE) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新view的位置
     */
    public static void updateViewPosition(View view, int x, int y, int w, int h) {
        // Fresh RelativeLayout params replace whatever the view had, so earlier margins and rules
        // are dropped; w and h give the new size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        // Screen size comes from values stored in AppPrefs, not from a live display query.
        int screenWidth = AppPrefs.getScreenWidth(PPQApplication.getInstance());
        int screenHeight = AppPrefs.getScreenHeight(PPQApplication.getInstance());

        // 限制x，y值，避免将view移出屏幕外
        if (x < 0) {
            x = 0;
        } else if (x > screenWidth - view.getWidth()) {
            x = screenWidth - view.getWidth();
        }

        if (y < 0) {
            y = 0;
        } else if (y > screenHeight - view.getHeight()) {
            y = screenHeight - view.getHeight();
        }

        lp.leftMargin = x;
        lp.topMargin = y;
        AppLogger.logDebug("ViewUtils", "updateViewPosition x = ", x, ", y = ", y, ", w = ",
                w, ", h = ", h);
        view.setLayoutParams(lp);
        view.invalidate();
    }

    public static <V extends View> boolean setViewVisibility(V view, boolean
            shouldBeGone) {
        // A null view is left alone and reported with false; otherwise it is set GONE or VISIBLE
        // and true is returned.
        if (view != null) {
            if (shouldBeGone) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    public static <T extends View> T findView(@Nullable View view, @IdRes int viewId) {
        // The result is cast unchecked to the caller's expected type, so a mismatch surfaces as a
        // ClassCastException at the call site.
        return (T) view.findViewById(viewId);
    }

    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Returns 0 whenever no navigation bar is detected, even if the dimension exists.
        if (hasNavigationBar(context)) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height","dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The framework flag gives the default; the qemu.hw.mainkeys property then overrides it,
        // with 1 meaning no bar and 0 meaning a bar.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            hasNavigationBar = rs.getBoolean(id);
            String sNavBarOverride = readMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNavigationBar = true;
            }
        } else {
            // Without the framework flag, a device lacking a permanent menu key is taken to show a
            // navigation bar.
            hasNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
        return hasNavigationBar;
    }

    /**
     * Reads the hidden SystemProperties.get through reflection; any failure, and any release
     * before KitKat, yields null, which leaves the caller's default untouched.
     */
    public static String readMainKeysProperty() {
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            String ret = null;
            Class<?> c = null;
            try {
                c = Class.forName("android.os.SystemProperties");
                Method get = c.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                ret = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
            return ret;
        }
        return null;
    }

    public static boolean isFullScreen(Activity activity) {
        // Checks only the window flag, so it reports false for a window made full screen through
        // system UI flags by setFullScreen on KitKat and later.
        return ((activity.getWindow().getAttributes().flags & LayoutParams.FLAG_FULLSCREEN)
                == LayoutParams.FLAG_FULLSCREEN);
    }

    @TargetApi(19)
    private static void setActivityUiFlags(Activity activity, boolean hideStatusBar, boolean isImmersive) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The three layout flags are always set so content lays out as if the bars were hidden
            // and does not shift when they appear or disappear.
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Hiding with immersive adds flags that hide both bars and bring them back only
            // briefly after a swipe; not hiding with immersive adds FULLSCREEN alone;
            // non-immersive keeps just the layout flags.
            if (hideStatusBar && isImmersive) {
                visibility = visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else if (!hideStatusBar && isImmersive) {
                visibility = visibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        }
    }

    public static void setFullScreen(Activity activity) {
        if (activity != null) {
            // Before KitKat only the window flag is set; from KitKat on only the immersive system
            // UI flags are applied.
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
            } else {
                setActivityUiFlags(activity, true, true);
            }
        }
    }

    @TargetApi(19)
    private static void setWindowUiFlags(Window window,boolean hideStatusBar, boolean isImmersive) {
        // Same flag logic as setActivityUiFlags, applied directly to a Window instead of an
        // Activity's window.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (hideStatusBar && isImmersive) {
                visibility = visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else if (!hideStatusBar && isImmersive) {
                visibility = visibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            window.getDecorView().setSystemUiVisibility(visibility);
        }
    }

    public static void setWindowFullScreen(Window window) {
        if (window != null) {
            if (VERSION.SDK_INT < VERSION_CODES.KITKAT) {
                window.setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
            } else {
                setWindowUiFlags(window, true, true);
            }
        }
    }

    @SuppressWarnings("deprecation")
	public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getMetrics reports the size adjusted for system decoration, which
        // getScreenHeight compensates for on one model.
        display.getMetrics(metrics);
        return metrics;
    }

    public static boolean hasNavigationBarByProperty(Context context) {
        boolean hasNavigationBar = false;
        // 读取系统配置 config_showNavigationBar，再由 qemu.hw.mainkeys 属性覆盖
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // Unlike hasNavigationBar, a missing framework flag means false here rather than a menu
        // key check, and the property is read on every release with failures swallowed.
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    public static Bitmap getViewBitmap(View view) {
        // Turns the drawing cache on and leaves it on; the returned bitmap belongs to the view's
        // cache and can be null if the view has not been laid out.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = getDisplayMetrics(PPQApplication.getInstance());
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = getDisplayMetrics(PPQApplication.getInstance());
        int height = metrics.heightPixels;
        // Only on this model the navigation bar height is added to the metrics height, so the
        // result includes the bar.
        if (Build.MODEL.equals("SM-G9500")) { // 该机型需额外加上导航栏高度
            height += getNavigationBarHeight(PPQApplication.getInstance());
        }
        return height;
    }
}
