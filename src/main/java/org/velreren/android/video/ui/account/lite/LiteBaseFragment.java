/*
 * Base for the bottom-sheet dialogs shown over LiteAccountActivity. onAttach keeps the host
 * activity and the input method manager, and createDialog builds a full-width dialog anchored to
 * the bottom. Between onCreateView and onDestroyView a soft-keyboard listener broadcasts
 * LITE_COVER_PLAYER whenever the keyboard height plus the dialog height starts or stops exceeding
 * the screen space below a full-width 16:9 area. Subclasses bracket their requests with onComplete
 * and onSuccess, which show and hide the host's loading bar.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.iqiyi.passportsdk.utils.PassportUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login2.LoginTypeMapper;
import org.velreren.basecore.utils.SoftKeyboardUtils;

public abstract class LiteBaseFragment extends DialogFragment {
    protected boolean ready;
    protected InputMethodManager inputMethodManager;
    protected LiteAccountActivity activity;
    protected Dialog dialog;

    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Pixels left below a full-width 16:9 area at the top of the screen; computed in onCreateView.
     */
    private int bottomSpace;
    /**
     * The last cover state that was broadcast. It starts false, so a first "keyboard hidden" event
     * sends nothing.
     */
    private boolean coverShown;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context instanceof FragmentActivity) {
            // The host must be a LiteAccountActivity: any other FragmentActivity host fails this
            // cast.
            activity = (LiteAccountActivity) context;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The isAdded check stops the same instance from being added twice.
        // commitAllowingStateLoss lets show run even after the host has saved its state, instead
        // of throwing.
        if (!isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        // Does nothing when the fragment is not added, and allows state loss for the same reason
        // as show.
        if (isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }

    protected void showKeyboard(View editText) {
        if (dialog != null) {
            // The soft input mode on the dialog window keeps the keyboard up when the window
            // regains focus. It is skipped when createDialog has not run yet.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    protected void hideKeyboard(View view) {
        if (dialog != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // The window token of the given view identifies which keyboard session to close.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Integer math; for example, on a 1080x1920 screen: 1080*9/16 = 607, so bottomSpace = 1920
        // - 607 = 1313.
        bottomSpace = height - width * 9 / 16;
        layoutListener = SoftKeyboardUtils.register(activity, new SoftKeyboardUtils.KeyboardListener() {
            @Override
            public void onKeyboardStateChanged(boolean show) {
                if (show) {
                    int keyboardHeight = SoftKeyboardUtils.getKeyboardHeight(activity);
                    // With bottomSpace 1313, a keyboard of 800 px plus a dialog of 400 px gives
                    // 1200, which does not exceed 1313, so no cover is requested.
                    setCoverPlayer(keyboardHeight + getDialogHeight() > bottomSpace);
                } else {
                    // A hidden keyboard always means the area is not covered.
                    setCoverPlayer(show);
                }
            }

            @Override
            public void onKeyboardHeightChanged(int height) {
                setCoverPlayer(height + getDialogHeight() > bottomSpace);
            }
        });
        // The visible content comes from the Dialog built in createDialog; this override only sets
        // up the keyboard listener.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private int getDialogHeight() {
        // A fixed dialog height of 183.5 dp converted to pixels for this activity; it is used only
        // in the cover check.
        return PassportUtils.dpToPx(activity, 168.5f + 15);
    }

    private void setCoverPlayer(boolean coverPlayer) {
        // Broadcasts only on a change of state, so repeated keyboard-height events do not flood
        // receivers.
        if (coverShown == coverPlayer) {
            return;
        }
        coverShown = coverPlayer;
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
        intent.putExtra("isCoverPlayer", coverShown);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so the listener does not outlive the view.
        SoftKeyboardUtils.unregister(activity, layoutListener);
        super.onDestroyView();
    }

    protected int getBottomMargin() {
        return LoginTypeMapper.mapLoginTypeToCode(getExtraHeight());
    }

    protected Dialog createDialog(View contentView) {
        // Stored in the field so that showKeyboard and hideKeyboard can change this window's soft
        // input mode.
        dialog = new Dialog(activity, R.style.psdk_passport_bottom_dialog);
        dialog.setContentView(contentView);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Bottom gravity with MATCH_PARENT width makes a full-width sheet; the transparent
            // background and the 0.2 dim leave the screen behind visible.
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getAttributes().dimAmount = 0.2f;
        }
        // Touches outside the sheet do not cancel it; subclasses provide their own close control.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Defaults to 0; subclasses override it, and getBottomMargin and getPageAction are both
     * derived from it.
     */
    protected int getExtraHeight() {
        return 0;
    }

    /** The page action that the SMS pages opened from this dialog are given. */
    protected int getPageAction() {
        return getExtraHeight();
    }

    protected void showLoading() {
        activity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
    }

    protected void dismissLoading() {
        activity.dismissLoadingBar();
    }

    /** A request ended well: the loading state goes. */
    protected void onSuccess() {
        dismissLoading();
    }

    /** A request went out: the loading state shows until onSuccess or dismissLoading. */
    protected void onComplete() {
        showLoading();
    }
}
