/*
 * Shows toasts built by ToastCompat.makeStatusToast, either plain or as rotated text for landscape
 * screens. Each show method that takes a context first skips an Activity that is finishing or
 * destroyed, and every method swallows any exception from building or showing the toast so a
 * failed toast never reaches the caller. Non-Activity contexts always pass the check.
 */
package com.velreren.papaqi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.ToastCompat;
import com.velreren.papaqi.ui.view.VerticalTextView;

public class ToastUtils {

    public static void showToast(Context context, String msg, int duration) {
        try {
            if (!isActivityGone(context)) {
                ToastCompat.makeStatusToast(context, msg, duration).show();
            }
        } catch (Exception e) {
        }
    }

    // 竖屏旋转90度显示某些信息
    public static void showVerticalToast(Context context, String msg, boolean
            landscapeLeft, int duration) {
        try {
            if (!isActivityGone(context)) {
                Toast toast = ToastCompat.makeStatusToast(context, msg, duration);

                // A rotated text view replaces the toast's own view, with 11 dp padding, 16 sp
                // white text and the landscape background.
                VerticalTextView tv = new VerticalTextView(context);
                tv.setBackgroundResource(R.drawable.landscape_toast_shape);
                int padding = LayoutUtils.dpToPx(context, 11);
                tv.setDirection(landscapeLeft ? 0 : 1);
                tv.setPadding(padding, padding, padding, padding);
                tv.setText(msg);
                tv.setTextSize(16);
                tv.setTextColor(Color.WHITE);
                // The offset is half the LayoutUtils screen width minus 48 dp and 19 dp; on a 1080
                // px wide screen at density 3 that is 540 - 144 - 57 = 339 px.
                int x = LayoutUtils.getScreenWidth() / 2 - LayoutUtils.dpToPx
                        (context, 48) - LayoutUtils.dpToPx(context, 19);
                // With landscapeLeft the offset is negative and moves the toast left of center;
                // otherwise it moves right.
                toast.setGravity(Gravity.CENTER, landscapeLeft ? -x : x, 0);
                toast.setView(tv);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    public static void showToastById(Context context, int resId, int duration) {
        try {
            if (!isActivityGone(context)) {
                ToastCompat.makeStatusToast(context, context.getString(resId), duration).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 立即执行
     */
    public static void showToastNow(Toast toast) {
        try {
            // No Activity check here; the caller supplies a ready toast and any failure to show it
            // is ignored.
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showShortToast(Context context, String msg) {
        try {
            if (!isActivityGone(context)) {
                ToastCompat.makeStatusToast(context, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    public static void showShortToastById(Context context, int resId) {
        try {
            if (!isActivityGone(context)) {
                ToastCompat.makeStatusToast(context, context.getString(resId), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
        }
    }

    private static boolean isActivityGone(Context context) {
        // Only an Activity context can count as gone; application and service contexts always
        // return false.
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
