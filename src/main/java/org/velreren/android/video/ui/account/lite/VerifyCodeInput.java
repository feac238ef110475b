/*
 * Drives a six-box SMS code entry: each EditText holds one digit, currentIndex marks the active
 * box, and the matching underline in lineViews is disabled while its box is filled. Digits arrive
 * through the custom KeyListener or through setText, BlockWatcher moves currentIndex forward or
 * back when a box gains or loses a character, and it calls onCodeComplete once the sixth box
 * fills. fillCode puts the first digit of a whole code into the active box and queues the rest in
 * pendingDigits, which BlockWatcher feeds in one per advance. clearHandler re-enables and
 * deselects all underlines, either from clearRunnable or on DEL while clearScheduled is set.
 */
package org.velreren.android.video.ui.account.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.velreren.android.video.ui.account.R;

public class VerifyCodeInput {

    /**
     * Index into blockEdits and lineViews, normally 0 to 5; getCurrentBlock reads it.
     */
    public int currentIndex;

    /**
     * Remaining digits of a filled code, taken from the front; null once used up.
     */
    public String pendingDigits;

    /**
     * While true, the next DEL only resets the underlines instead of deleting a digit;
     * clearHandler sets it back to false.
     */
    public boolean clearScheduled = false;

    public TextView smsPhoneText;
    public TextView resendText;
    public ArrayList<EditText> blockEdits;

    /**
     * Parallel to blockEdits: the underline at index i belongs to box i.
     */
    public ArrayList<View> lineViews;

    private VerifyCodeListener callback;

    public VerifyCodeInput(View v, VerifyCodeListener callback) {
        this.callback = callback;

        blockEdits = new ArrayList<>();
        lineViews = new ArrayList<>();
        currentIndex = 0;

        // Insertion order defines the index, so box 1 must be added first and box 6 last.
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block1));
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block2));
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block3));
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block4));
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block5));
        blockEdits.add((EditText) v.findViewById(R.id.enter_pwd_block6));

        lineViews.add(v.findViewById(R.id.vcode_line1));
        lineViews.add(v.findViewById(R.id.vcode_line2));
        lineViews.add(v.findViewById(R.id.vcode_line3));
        lineViews.add(v.findViewById(R.id.vcode_line4));
        lineViews.add(v.findViewById(R.id.vcode_line5));
        lineViews.add(v.findViewById(R.id.vcode_line6));

        for (EditText e : blockEdits) {
            // Each box gets its own watcher, so afterLength and beforeLength are tracked per box.
            e.addTextChangedListener(new BlockWatcher());
            e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus on any box requests input for the current block, which may differ
                        // from the box that gained focus.
                        VerifyCodeInput.this.callback.onRequestInput(getCurrentBlock());
                    }
                }
            });

            e.setKeyListener(new KeyListener() {
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                    return false;
                }

                @Override
                public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // On DEL, if a clear is pending, it resets the underlines;
                    // otherwise it empties the previous box, and BlockWatcher then moves focus
                    // back.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (clearScheduled) {
                            clearHandler.sendEmptyMessage(0);
                        } else {
                            // moving backward one field and reset it; when the last box is
                            // filled, it is the one reset and focus stays on it
                            if (currentIndex == blockEdits.size() - 1
                                    && getCurrentBlock().length() > 0) {
                                // Example: with box index 5 filled, currentIndex becomes 6, box 5
                                // is cleared, and BlockWatcher's decrement brings it back to 5.
                                currentIndex++;
                            }
                            // At index 0 there is no earlier box to clear.
                            if (currentIndex != 0) {
                                blockEdits.get(currentIndex - 1).setText(null);
                            }
                        }

                        handled = true;
                    } else if (keyCode >= 7 && keyCode <= 16) {
                        Editable t = getCurrentBlock().getText();
                        t.append("" + (keyCode - 7));
                    }
                    return handled;
                }

                @Override
                public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                    return false;
                }

                @Override
                public void clearMetaKeyState(View view, Editable content, int states) {

                }
            });

            // only digits, one character per block
            e.setFilters(new InputFilter[]{
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end,
                                                   Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                // Any non-digit rejects the whole insertion by returning ""; null
                                // keeps the text, which LengthFilter then trims to one character.
                                if (!Character.isDigit(source.charAt(i))) {
                                    return "";
                                }
                            }

                            return null;
                        }
                    }, new InputFilter.LengthFilter(1)
            });
        }

        // Tapping anywhere on the box row also routes input to the current block.
        v.findViewById(R.id.enter_pwd_edits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeInput.this.callback.onRequestInput(getCurrentBlock());
            }
        });

        smsPhoneText = (TextView) v.findViewById(R.id.tv_sms_phone);
        resendText = (TextView) v.findViewById(R.id.tv_verify_code);
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeInput.this.callback.onResendClick();
            }
        });
    }

    public EditText getCurrentBlock() {
        return blockEdits.get(currentIndex);
    }

    /**
     * smsCode must be non-empty. Example: "123456" puts 1 in the current box and queues "23456";
     * each advance in BlockWatcher fills the next box.
     */
    public void fillCode(String smsCode) {
        char firstDigit = smsCode.charAt(0);
        if (smsCode.length() > 1) {
            pendingDigits = smsCode.substring(1);
        }
        // setText fires BlockWatcher, which advances and carries on with pendingDigits.
        getCurrentBlock().setText(String.valueOf(firstDigit));
    }

    private class BlockWatcher implements TextWatcher {

        /**
         * Filled in beforeTextChanged: afterLength is the number of inserted characters,
         * beforeLength the number replaced.
         */
        int afterLength;

        int beforeLength;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            afterLength = after;
            beforeLength = count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One character added (0 to 1) moves forward and one removed (1 to 0) moves back;
            // replacing one digit with another (1 for 1) does neither.
            if (afterLength == beforeLength + 1) {
                lineViews.get(currentIndex).setEnabled(false);
                // On the last box currentIndex stays at 5 and the code is reported complete.
                if (currentIndex == blockEdits.size() - 1) {
                    // reach final
                    callback.onCodeComplete();
                } else {
                    currentIndex++;
                    getCurrentBlock().requestFocus();
                    if (pendingDigits != null && pendingDigits.length() > 0) {
                        char nextDigit = pendingDigits.charAt(0);
                        if (pendingDigits.length() > 1) {
                            pendingDigits = pendingDigits.substring(1);
                        } else {
                            pendingDigits = null;
                        }
                        // This setText re-enters afterTextChanged through the next box's watcher,
                        // so the queued digits fill one box after another until the queue empties
                        // or the last box is reached.
                        getCurrentBlock().setText(String.valueOf(nextDigit));
                    }
                }
            } else if (afterLength == beforeLength - 1) {
                // moving backward one field
                if (currentIndex != 0) {
                    // At box 0 the index stays 0, and its underline is simply re-enabled.
                    currentIndex--;
                }

                lineViews.get(currentIndex).setEnabled(true);
                getCurrentBlock().requestFocus();
            }
        }
    }

    public Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            // Sends message 0, so both the DEL path and this runnable reset the underlines in one
            // place.
            clearHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Bound to the main looper, so the underline updates always run on the UI thread.
     */
    public Handler clearHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // Removes any still-posted clearRunnable so a clear already done through DEL does
                // not run again.
                removeCallbacks(clearRunnable);
                for (View pos : lineViews) {
                    pos.setEnabled(true);
                    pos.setSelected(false);
                }

                clearScheduled = false;
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
