/*
 * Base class for dialog fragments that builds a Dialog through createDialog, applies the cancel
 * and full-screen flags, and fills it with the view from the subclass's createContentView. The
 * flags are protected fields that subclasses set before showing. Each flag is written to saved
 * state only when true and read back when the fragment is recreated. show and dismiss allow state
 * loss, and show(FragmentManager) runs pending transactions so the fragment is added before it
 * returns.
 */
package com.velreren.papaqi.utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.velreren.papaqi.R;

/**
 * <pre>
 *     desc   : 所有Dialog的基类.
 * </pre>
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private final String cancelableKey = "cancelable";
    private final String cancelableOutsideKey = "cancelable_outside";
    private final String immersiveKey = "is_immersive";

    protected boolean cancelable = false;
    protected boolean cancelableOutside = false;
    protected boolean immersive = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        if (savedInstanceState != null) {
            // On recreation the saved values replace the fields; an absent key reads as false,
            // which matches onSaveInstanceState storing only true flags.
            cancelable = savedInstanceState.getBoolean(cancelableKey);
            cancelableOutside = savedInstanceState.getBoolean(cancelableOutsideKey);
            immersive = savedInstanceState.getBoolean(immersiveKey);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelableOutside);

        if (immersive) {
            LayoutUtils.setWindowFullScreen(dialog.getWindow());
        }

        // When not cancelable, the back key is consumed by returning true, so it cannot close the
        // dialog; all other keys pass through.
        if (!cancelable) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        // The default getOnDismissListener returns null, so no dismiss listener is set unless a
        // subclass overrides it.
        dialog.setOnDismissListener(getOnDismissListener());
        View dialogContentView = createContentView(savedInstanceState);
        // A subclass may return null to leave the dialog without a content view.
        if (dialogContentView != null) {
            dialog.setContentView(dialogContentView);
        }
        return dialog;
    }

    protected abstract View createContentView(Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 除非有特殊需求，否则请不要重写此方法，需重写请添加注释
     */
    public Dialog createDialog() {
        return new Dialog(getActivity(), R.style.PPQDialog);
    }

    /**
     * 除非有特殊需求，否则请不要重写，需重写请添加注释
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The fragment is added only when it is not already attached, so showing twice commits
        // without adding a duplicate.
        if (!isAdded()) {
            transaction.add(this, tag);
        }
        return transaction.commitAllowingStateLoss();
    }

    /**
     * 除非有特殊需求，否则请不要重写，需重写请添加注释
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    /**
     * 除非有特殊需求，否则请不要重写，需重写请添加注释
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
        // Runs the commit at once, so isAdded and the dialog are ready when show returns.
        manager.executePendingTransactions();
    }

    /**
     * 获取OnDismissListener
     *
     * @return OnDismissListener
     */
    protected DialogInterface.OnDismissListener getOnDismissListener() {
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only true flags are stored; a false flag is restored as false through the missing key.
        if (cancelable) {
            outState.putBoolean(cancelableKey, cancelable);
        }
        if (cancelableOutside) {
            outState.putBoolean(cancelableOutsideKey, cancelableOutside);
        }

        if (immersive) {
            outState.putBoolean(immersiveKey, immersive);
        }
        super.onSaveInstanceState(outState);
    }

}
