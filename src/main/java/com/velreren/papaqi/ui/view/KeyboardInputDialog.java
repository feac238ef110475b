/*
 * Shows a CustomInputView in a dialog whose lifetime follows the soft keyboard. show sets
 * adjust-resize, registers a global layout listener on the decor view, and requests the keyboard
 * 100 ms later. The listener measures how much of the window is hidden and tracks an open flag.
 * The first change to open notifies the KeyboardListener, and a change back to closed dismisses
 * the dialog. The back key, back press and unconsumed touches also dismiss, and dismiss hides the
 * keyboard and resets the input view before closing.
 */
package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StatusBarUtils;

public class KeyboardInputDialog extends Dialog {

    private static final String TAG = KeyboardInputDialog.class.getSimpleName();
    /**
     * The dialog window's decor view, observed for layout changes and used to post the delayed
     * keyboard request.
     */
    ViewGroup decorView;
    CustomInputView inputView;
    KeyboardListener keyboardListener;
    private Activity activity;
    private InputMethodManager inputMethodManager;

    public KeyboardInputDialog(@NonNull Activity context, int theme , int layoutRes) {
        super(context, theme);
        activity = context;
        setupWindow(layoutRes);
    }

    private void setupWindow(int layoutRes) {

        inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //ban title
        StatusBarUtils.applyWindowStyle(getWindow());
        inputView = new CustomInputView(getContext(), layoutRes);
        setContentView(inputView);
        inputView.setEditTextMax(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        decorView = (ViewGroup) window.getDecorView();
        // Consumes the back key here, so dismissal happens before the dialog's own back handling.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public CustomInputView getInputView() {
        return inputView;
    }

    public void setText(String text, int cursorPos) {
        inputView.setTextAndSelection(text, cursorPos);
    }

    public void setHint(String hint) {
        inputView.setHint(hint);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Dialog.onTouchEvent only receives touches that no view in the window consumed, such as taps
     * outside the content. Each one dismisses the dialog before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        dismiss();

        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // Adjust-resize shrinks the window while the keyboard is up, which changes the visible
        // frame the layout listener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        // Posted rather than called directly, so it runs after super.show() below has attached
        // inputView to a visible window. SHOW_FORCED requests the keyboard even without an
        // explicit user request.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
        super.show();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while inputView still has its window token.
        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        inputView.resetPublishingState();
        super.dismiss();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {

        private final Rect visibleFrame = new Rect();
        // Threshold is ScreenUtils.dpToPx of 100, rounded. If that gives 300 px, a 2000 px root
        // with a 1200 px visible frame differs by 800 and counts as open. A 75 px status bar alone
        // does not.
        private final int visibleThreshold = Math.round(ScreenUtils.dpToPx(getContext(), 100));

        // Starts false and changes only when the measured state differs, so repeated layouts in
        // the same state do nothing.
        private boolean keyboardOpen = false;

        @Override
        public void onGlobalLayout() {
            // 1. Get the visible frame of the decor view (not the activity frame as usual).
            decorView.getWindowVisibleDisplayFrame(visibleFrame);

            // 2. Get the decor view's height.
            final int rootViewHeight = decorView.getRootView().getHeight();

            // 3. Get the keyboard's height (rootViewHeight - (visibleFrame.bottom - visibleFrame.top)).
            int heightDiff = rootViewHeight - visibleFrame.height();

            // 4. Check if height difference is a keyboardHeight
            final boolean isOpen = heightDiff > visibleThreshold;

            AppLogger.logDebug(TAG, "visibleThreshold ", visibleThreshold, " heightDiff ", heightDiff, " isOpen ", isOpen);
            if (isOpen == keyboardOpen) {
                //no change
                return;
            }
            keyboardOpen = isOpen;
            // A change to closed, for example the user hiding the keyboard, ends the dialog. Only
            // a change to open reaches the listener, so from here it is only ever called with
            // true.
            if (!keyboardOpen) {
                //后退时，隐藏键盘
                AppLogger.logDebug(TAG, "call dismiss");
                dismiss();
            } else {
                if (keyboardListener != null) {
                    keyboardListener.onKeyboardChanged(isOpen);
                }
            }
        }
    };

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isOpen);
    }
}
