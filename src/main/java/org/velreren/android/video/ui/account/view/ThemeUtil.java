/*
 * Applies the passport color theme to a view tree and holds shared helpers for it. applyTheme
 * walks a view or an activity's whole window, asking every ThemeableView to recolor itself. A
 * static depth counter, changed through resetDepth and increaseDepth, gates fadeIn.
 * applyGroupBackground is the background rule that the layout subclasses call.
 */
package org.velreren.android.video.ui.account.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * passport 自定义皮肤
 */
public class ThemeUtil {
    /**
     * Shared by every caller; fadeIn checks it, so callers must reset it and raise it in step with
     * the screens they open.
     */
    private static int depth = 0;

    public static void applyTheme(Activity activity) {
        applyThemeRecursive(activity.getWindow().getDecorView());
    }

    public static void applyTheme(View view){
        applyThemeRecursive(view);
    }

    /**
     * Children are themed before their parent, so a group's own background is recolored after
     * everything inside it.
     */
    private static void applyThemeRecursive(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeRecursive(group.getChildAt(i));
            }
        }
        if (view instanceof ThemeableView) {
            ((ThemeableView) view).applyTheme();
        }
    }

    public static void fadeIn(final View view) {
        // Animates only when depth is exactly 1; at any other depth the view's alpha is not
        // touched.
        if (depth == 1) {
            view.setAlpha(0);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view stays transparent for 333 ms, then fades in over 300 ms.
                    view.animate().setDuration(300).alpha(1.0f);
                }
            }, 333);
        }
    }

    public static void resetDepth() {
        depth = 0;
    }

    public static void increaseDepth() {
        depth++;
    }

    public static void applyGroupBackground(ViewGroup view) {
        Drawable background = view.getBackground();
        String lightColor = PassportManager.getUiConfig().getLightBackgroundColor();
        String darkColor = PassportManager.getUiConfig().getDarkBackgroundColor();
        if (null != background && background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            // Color.WHITE is fully opaque, so a translucent white does not match and keeps its
            // color.
            if (color == Color.WHITE) {
                if (!PassportUtils.isEmpty(lightColor)) {
                    view.setBackgroundColor(Color.parseColor(lightColor));
                }
            } else if (color == Color.parseColor("#F2191919")
                    || color == Color.parseColor("#191919")) {
                if (!PassportUtils.isEmpty(darkColor)) {
                    view.setBackgroundColor(Color.parseColor(darkColor));
                }
            }
        }
    }
}
