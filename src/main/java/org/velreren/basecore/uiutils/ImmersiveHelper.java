package org.velreren.basecore.uiutils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws an activity under a transparent status bar: init/setup turn it on, destroy/release put
 * the window back.
 */
public class ImmersiveHelper {
    private final java.lang.ref.WeakReference<Activity> activity;
    private int oldFlags;
    private int oldColor;

    private ImmersiveHelper(Activity activity) {
        this.activity = new java.lang.ref.WeakReference<>(activity);
    }

    private static final java.util.WeakHashMap<Activity, ImmersiveHelper> helpers = new java.util.WeakHashMap<>();

    /** One helper per activity, so destroy undoes what init did. */
    public static synchronized ImmersiveHelper with(Activity activity) {
        ImmersiveHelper helper = helpers.get(activity);
        if (helper == null) {
            helper = new ImmersiveHelper(activity);
            helpers.put(activity, helper);
        }
        return helper;
    }

    public static ImmersiveHelper getInstance(Activity activity) {
        return with(activity);
    }

    public void init() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        oldFlags = window.getDecorView().getSystemUiVisibility();
        oldColor = window.getStatusBarColor();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(oldFlags | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setup() {
        init();
    }

    public void destroy() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Activity activity = this.activity.get();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(oldFlags);
        window.setStatusBarColor(oldColor);
    }

    public void release() {
        destroy();
    }
}
