/*
 * Fullscreen, undimmed dialog with one EditText capped at 40 characters, tied to the soft
 * keyboard. setText fills the field and also shows the dialog, and getText reads it back. A
 * TextWatcher hides the counter up to 30 characters, shows a colored count from 31 to 40, and
 * trims anything longer back to 40 with a toast. show resets the keyboard flag, registers a layout
 * listener that compares the hidden height against a threshold, and requests the keyboard after
 * 100 ms. The listener reports the first open state and dismisses the dialog when the keyboard
 * closes.
 */
package com.velreren.papaqi.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.ToastUtils;

public class TextInputDialog extends Dialog {
    private static final String TAG = TextInputDialog.class.getSimpleName();
    ViewGroup decorView;
    EditInputView inputView;
    TextInputListener textListener;
    private Activity activity;
    private EditText inputEdit;
    private TextView countView;

    private InputMethodManager inputMethodManager;

    /**
     * Shared by show and the layout listener. show resets it to false, so each showing reports its
     * first keyboard opening again.
     */
    private boolean keyboardOpen = false;

    public TextInputDialog(@NonNull Activity context, int theme) {
        super(context, theme);
        activity = context;
        setupWindow();
    }

    private void setupWindow() {

        inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must precede setContentView, because window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //ban title
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        inputView = new EditInputView(getContext());
        setContentView(inputView);
        // Looked up on the dialog after setContentView, so both ids must exist in the layout
        // EditInputView inflates, or these fields are null.
        inputEdit = (EditText) findViewById(R.id.input_edit);
        countView = (TextView) findViewById(R.id.text_input_count);
        // Together with unlimited max lines, this makes the text wrap onto new lines instead of
        // scrolling sideways.
        inputEdit.setHorizontallyScrolling(false);
        inputEdit.setMaxLines(Integer.MAX_VALUE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the field's whole length rather than the changed range, so typed and pasted
                // text are handled the same way.
                int len = inputEdit.length();
                if (len <= 30) {
                    countView.setVisibility(View.INVISIBLE);
                } else if (len > 30 && len <= 40) {
                    String text = String.valueOf(len);
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                    spannableString.append("/40字");

                    ForegroundColorSpan                                   fcs =
                            new ForegroundColorSpan(Color.parseColor(len >= 40 ? "#FF617A" : "#99ffffff"));
                    CharacterStyle characterStyle = CharacterStyle.wrap(fcs);
                    spannableString.setSpan(characterStyle, 0, text.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan fcs1 =
                            new ForegroundColorSpan(Color.parseColor("#99ffffff"));
                    spannableString.setSpan(fcs1, text.length(), text.length() + "/40字".length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(LayoutUtils.dpToPx(PPQApplication
                            .getInstance(), 12F)), 0, spannableString.length(), Spanned
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                    countView.setText(spannableString);
                    countView.setVisibility(View.VISIBLE);
                } else {
                    // Above 40, for example a paste that reaches 45, only the first 40 characters
                    // are kept. This setText fires the watcher again with length 40, which shows
                    // "40/40字" in the warning color. The cursor then moves to the end and the
                    // toast appears.
                    inputEdit.setText(inputEdit.getText().subSequence(0, 40));
                    inputEdit.setSelection(40);
                    ToastUtils.showShortToast(PPQApplication.getInstance(), "超出限制");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        decorView = (ViewGroup) window.getDecorView();
        // Removes the dim so the content behind stays at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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

    public String getText() {
        return inputEdit.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTextListener(TextInputListener textListener) {
        this.textListener = textListener;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        dismiss();

        return super.onTouchEvent(event);
    }

    /**
     * Also shows the dialog. text must not be null, since its length places the cursor at the end.
     */
    public void setText(String text) {
        inputEdit.setText(text);
        inputEdit.setSelection(text.length());
        show();
    }

    @Override
    public void show() {
        // Adjust-resize shrinks the window while the keyboard is up, which is what the layout
        // listener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        keyboardOpen = false;
        decorView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
        // Posted so it runs after super.show() has attached the window, so inputEdit can take the
        // keyboard.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
        super.show();
    }

    @Override
    public void dismiss() {
        // Hidden before super.dismiss, while the window still has its token.
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        super.dismiss();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {

        private final Rect visibleFrame = new Rect();
        // Rounded result of ScreenUtils.dpToPx for 100; a height difference above it counts as
        // open. At 300 px, a 2000 px root with an 1100 px visible frame gives 900, which counts as
        // open.
        private final int visibleThreshold = Math.round(ScreenUtils.dpToPx(getContext(), 100));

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
            // Closing the keyboard ends the dialog. Only an opening reaches textListener, so it is
            // always called with true.
            if (!keyboardOpen) {
                //后退时，隐藏键盘
                AppLogger.logDebug(TAG, "call dismiss");
                dismiss();
            } else {
                if (textListener != null) {
                    textListener.onKeyboardChanged(isOpen);
                }
            }
        }
    };

    public interface TextInputListener {
        void onKeyboardChanged(boolean isOpen);
    }

    /**
     * Content view that inflates the edit layout directly into this FrameLayout, supplying the ids
     * setupWindow looks up.
     */
    class EditInputView extends FrameLayout {

        public EditInputView(@NonNull Context context) {
            super(context);
            View.inflate(getContext(), R.layout.publish_video_edit_text, this);
        }
    }
}
