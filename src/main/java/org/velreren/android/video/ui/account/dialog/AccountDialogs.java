package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import org.velreren.android.video.ui.account.R;

/**
 * The account pages' message dialogs: a message (with a title when given) and up to three
 * buttons. A button closes the dialog, then runs its listener; a dialog whose activity is going
 * away is not shown.
 */
public final class AccountDialogs {
    private AccountDialogs() {
    }

    private static AlertDialog show(Activity activity, String title, String message, boolean cancelable,
                                    DialogInterface.OnDismissListener onDismiss, Object... buttons) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        int count = 0;
        for (int i = 0; i + 1 < buttons.length && count < which.length; i += 2) {
            String label = (String) buttons[i];
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            if (which[count] == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(label, null);
            } else if (which[count] == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(label, null);
            } else {
                builder.setNeutralButton(label, null);
            }
            count++;
        }
        final AlertDialog dialog = builder.create();
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();
        count = 0;
        for (int i = 0; i + 1 < buttons.length && count < which.length; i += 2) {
            if (TextUtils.isEmpty((String) buttons[i])) {
                continue;
            }
            final View.OnClickListener listener = (View.OnClickListener) buttons[i + 1];
            Button button = dialog.getButton(which[count++]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return dialog;
    }

    private static String ok(Activity activity) {
        return activity.getString(R.string.psdk_btn_OK);
    }

    public static AlertDialog createTwoButtonDialog(Activity activity, String message, String text1, View.OnClickListener listener1,
                                                    String text2, View.OnClickListener listener2) {
        return show(activity, null, message, false, null, text2, listener2, text1, listener1);
    }

    public static AlertDialog createTwoButtonTitledDialog(Activity activity, String title, String message, String text1,
                                                          View.OnClickListener listener1, String text2, View.OnClickListener listener2) {
        return show(activity, title, message, false, null, text2, listener2, text1, listener1);
    }

    public static AlertDialog createOptionalDialog(Activity activity, String title, String message, String cancelText,
                                                   String confirmText, View.OnClickListener confirmListener, boolean cancelable) {
        return show(activity, title, message, cancelable, null, confirmText, confirmListener, cancelText, null);
    }

    public static void showDialog(Activity activity, String title, String message, String cancelText, String confirmText,
                                  View.OnClickListener confirmListener, boolean cancelable) {
        createOptionalDialog(activity, title, message, cancelText, confirmText, confirmListener, cancelable);
    }

    public static void showTwoButtonDialog(Activity activity, String message, String text1, View.OnClickListener listener1,
                                           String text2, View.OnClickListener listener2) {
        createTwoButtonDialog(activity, message, text1, listener1, text2, listener2);
    }

    public static void showChoiceDialog(Activity activity, String message, String text1, View.OnClickListener listener1,
                                        String text2, View.OnClickListener listener2) {
        createTwoButtonDialog(activity, message, text1, listener1, text2, listener2);
    }

    public static void showConfirmDialog(Activity activity, String message, String text1, View.OnClickListener listener1,
                                         String text2, View.OnClickListener listener2) {
        createTwoButtonDialog(activity, message, text1, listener1, text2, listener2);
    }

    public static void showTitledConfirmDialog(Activity activity, String title, String message, String text1,
                                               View.OnClickListener listener1, String text2, View.OnClickListener listener2) {
        createTwoButtonTitledDialog(activity, title, message, text1, listener1, text2, listener2);
    }

    public static void showInsecureDialog(Activity activity, String title, String message, String text1,
                                          View.OnClickListener listener1, String text2, View.OnClickListener listener2) {
        createTwoButtonTitledDialog(activity, title, message, text1, listener1, text2, listener2);
    }

    public static void showThreeButtonDialog(Activity activity, String message, String text1, View.OnClickListener listener1,
                                             String text2, View.OnClickListener listener2, String text3, View.OnClickListener listener3) {
        show(activity, null, message, false, null, text1, listener1, text2, listener2, text3, listener3);
    }

    /** The choice of how to verify a phone: three ways, and a fourth one only when showFourth. */
    public static void showVerificationDialog(Activity activity, String title, String text1, View.OnClickListener listener1,
                                              String text2, View.OnClickListener listener2, String text3, View.OnClickListener listener3,
                                              boolean showFourth, String text4, View.OnClickListener listener4) {
        if (showFourth) {
            show(activity, title, null, true, null, text1, listener1, text2, listener2, text4, listener4);
        } else {
            show(activity, title, null, true, null, text1, listener1, text2, listener2, text3, listener3);
        }
    }

    public static void showSingleButtonDialog(Activity activity, String message, String text, View.OnClickListener listener) {
        show(activity, null, message, false, null, text, listener);
    }

    public static void showSingleButtonDialog(Activity activity, String message, View.OnClickListener listener, String text) {
        showSingleButtonDialog(activity, message, text, listener);
    }

    /** A message with one OK button; onDismiss runs when it closes. */
    public static void showOkDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        if (activity != null) {
            show(activity, null, message, true, onDismiss, ok(activity), null);
        }
    }

    public static void showDismissDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        showOkDialog(activity, message, onDismiss);
    }

    public static void showAlertDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        showOkDialog(activity, message, onDismiss);
    }

    public static void showMessageDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        showOkDialog(activity, message, onDismiss);
    }

    public static void showTipDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        showOkDialog(activity, message, onDismiss);
    }

    public static void showExitDialog(Activity activity, String message, DialogInterface.OnDismissListener onDismiss) {
        showOkDialog(activity, message, onDismiss);
    }

    public static void showTitledDialog(Activity activity, String title, String message, DialogInterface.OnDismissListener onDismiss) {
        if (activity != null) {
            show(activity, title, message, true, onDismiss, ok(activity), null);
        }
    }

    /**
     * A server error: its message, or the network-failure text when there is none, with the code
     * after it.
     */
    public static void showErrorCodeDialog(Activity activity, String message, String code, String rpage) {
        if (activity == null) {
            return;
        }
        String text = TextUtils.isEmpty(message) ? activity.getString(R.string.psdk_tips_network_fail_and_try) : message;
        if (!TextUtils.isEmpty(code)) {
            text = text + " (" + code + ")";
        }
        showOkDialog(activity, text, null);
    }
}
