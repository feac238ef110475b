/*
 * Reads the default display's size and density through the WindowManager and keeps the current
 * window's screen on, also fixing its brightness when the system is in automatic brightness mode.
 * getScreenWidth, getScreenHeight and dpToPx all start from getDefaultDisplay, so each call
 * queries the display afresh rather than caching.
 */
package com.velreren.papaqi.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * {@link android.view.Display} related utilities.
 */
public class ScreenUtils {

    private static final String TAG = ScreenUtils.class.getSimpleName();

    @SuppressWarnings("deprecation")
    public static Display getDefaultDisplay(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
    
    public static int getScreenWidth(Context context) {
        // The deprecated Display size is adjusted for rotation and system decoration, so it may be
        // smaller than the physical panel.
        return getDefaultDisplay(context).getWidth();
    }

    public static int getScreenHeight(Context context) {
        return getDefaultDisplay(context).getHeight();
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Rounds half up for positive input: 2 dp at density 2.75 is 5.5, plus 0.5 gives 6.
        return (int) (dpValue * scale + 0.5f);
    }
    
    private static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = getDefaultDisplay(context);
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        return dm;
    }
    /**
     * 设置屏幕亮度
     */
    public static void setBrightness(final Activity activity) {
        AppLogger.logDebug(TAG, "setBrightness()");
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing brightness mode setting reads as manual, so the override applies only when the
        // system mode is automatic.
        if (Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window brightness runs from 0 to 1, so 0.6 fixes this window at 60 percent in place
            // of the automatic level, only while this window is shown.
            lp.screenBrightness = 0.6f;
            window.setAttributes(lp);
        }
    }
    /**
     * 常亮屏幕
     */
    public static void keepScreenOn(final Activity activity) {
        AppLogger.logDebug(TAG, "setBrightness()");
        Window window = activity.getWindow();
        // Only keeps the screen on; brightness is not touched.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
}
