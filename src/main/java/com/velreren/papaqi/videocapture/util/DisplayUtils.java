/*
 * Looks up the default display through the window service and derives screen size and dp-to-pixel
 * conversion from it.
 */
package com.velreren.papaqi.videocapture.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    private static final String TAG = DisplayUtils.class.getSimpleName();


    public static Display getDefaultDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }


    public static int getScreenWidth(Context context) {
        return getDefaultDisplay(context).getWidth();
    }

    public static int getScreenHeight(Context context) {
        return getDefaultDisplay(context).getHeight();
    }

    public static int dpToPx(Context context, float dp) {
        float density = getDisplayMetrics(context).density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which truncates to
        // 28.
        return (int) (dp * density + 0.5f);
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = getDefaultDisplay(context);
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics of the default display, read into a fresh object on each call.
        display.getMetrics(dm);
        return dm;
    }
}
