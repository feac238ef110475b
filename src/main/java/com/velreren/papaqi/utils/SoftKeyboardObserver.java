package com.velreren.papaqi.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Watches a root view's visible height to tell when the soft keyboard opens and closes. */
public class SoftKeyboardObserver {

    public interface KeyboardStateListener {
        void onKeyboardOpened();

        void onKeyboardClosed();
    }

    private final Activity activity;
    private boolean opened;

    public SoftKeyboardObserver(Activity activity) {
        this.activity = activity;
    }

    public void observe(final View rootView, final KeyboardStateListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                // A keyboard covers more than a quarter of the screen.
                boolean nowOpened = screenHeight - visible.bottom > screenHeight / 4;
                if (nowOpened != opened && !activity.isFinishing()) {
                    opened = nowOpened;
                    if (opened) {
                        listener.onKeyboardOpened();
                    } else {
                        listener.onKeyboardClosed();
                    }
                }
            }
        });
    }
}
