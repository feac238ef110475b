/*
 * Shows a bottom-sheet dialog with one comment field that opens with the keyboard up. The
 * DialogFragment lifecycle builds the dialog in onCreateDialog before onCreateView, so getDialog()
 * is already set when the layout is inflated. onCreateDialog pins the window to the bottom at full
 * width and asks for the soft keyboard. onCreateView then focuses the text field so that keyboard
 * has a target. The dialog's show, dismiss, cancel and key listeners only log.
 */
package com.velreren.papaqi.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import keyboard.visibility.event.helper.KeyboardVisibilityHelper;
import keyboard.visibility.event.helper.KeyboardVisibilityListener;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.LogUtil;

public class CommentEditFragment extends BottomSheetDialogFragment {

    private static final String TAG = CommentEditFragment.class.getSimpleName();
    /**
     * Holds the dialog window, assigned in onCreateDialog; it stays null until the dialog has been
     * created.
     */
    private Window window;
    private EditText commentEditText;
    private RelativeLayout commentLayout;


    public CommentEditFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ppq_video_comment_edit_fragment, container, false);
        // FLAG_ALT_FOCUSABLE_IM flips how the window relates to the input method; it is cleared here
        // and again in onCreateDialog, so the focusable window can receive the input method.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // A tap outside the sheet cancels the dialog, which fires the cancel listener and then the
        // dismiss listener set in onCreateDialog.
        getDialog().setCanceledOnTouchOutside(true);

        commentEditText = (EditText) root.findViewById(R.id.comment_edit_text2);
        // Focus must be on the text field for SOFT_INPUT_STATE_ALWAYS_VISIBLE to bring the
        // keyboard up for it when the window gains focus.
        commentEditText.requestFocus();

        commentLayout = (RelativeLayout) root.findViewById(R.id.comment_edit_rl);
        KeyboardVisibilityHelper.setEventListener(getActivity(), new KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isShowing) {
            }
        });
        // Returning false leaves the touch unconsumed, so the layout and its children still handle
        // it in the usual way.
        commentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width makes the window span the screen and sit on its
        // lower edge.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only FLAG_ALT_FOCUSABLE_IM is cleared; every other flag already on the window attributes
        // is kept.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        window.setAttributes(layoutParams);
        // Requests the keyboard whenever this window gains focus, not only when the user taps the
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtil.log(TAG, "onShow");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.log(TAG, "onDismiss");
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.log(TAG, "onCancel");
            }
        });
        // Returning false after logging lets the dialog's default key handling run, so the back
        // key still cancels it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                LogUtil.log(TAG,"keyCode ",keyCode,", event ",event);
                return false;
            }
        });


        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };
}
