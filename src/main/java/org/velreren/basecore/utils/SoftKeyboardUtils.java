package org.velreren.basecore.utils;

import android.app.Activity;
import android.view.ViewTreeObserver;

/** The soft keyboard watch of the lite pages; the same as KeyboardUtils under its own names. */
public final class SoftKeyboardUtils {
    private SoftKeyboardUtils() {
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean showing);

        void onKeyboardHeightChanged(int height);
    }

    public static int getKeyboardHeight(Activity activity) {
        return KeyboardUtils.getKeyboardHeight(activity);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener register(Activity activity, final KeyboardListener listener) {
        return KeyboardUtils.attach(activity, new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                listener.onKeyboardStateChanged(showing);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                listener.onKeyboardHeightChanged(height);
            }
        });
    }

    public static void unregister(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        KeyboardUtils.detach(activity, layoutListener);
    }
}
