package org.velreren.basecore.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of an activity: the part of the window it covers (its height) and
 * whether it is showing (it covers more than a fifth of the screen).
 */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean showing);

        void onKeyboardHeightChanged(int height);
    }

    public static int getKeyboardHeight(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight() - visible.bottom;
        return Math.max(height, 0);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final OnKeyboardShowingListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                int height = getKeyboardHeight(activity);
                if (height == lastHeight) {
                    return;
                }
                lastHeight = height;
                int screen = activity.getWindow().getDecorView().getRootView().getHeight();
                listener.onKeyboardShowing(height > screen / 5);
                listener.onKeyboardHeightChanged(height);
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        if (activity != null && layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
