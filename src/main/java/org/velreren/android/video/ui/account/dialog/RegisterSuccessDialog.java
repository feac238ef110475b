package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;

import org.velreren.android.video.ui.account.R;

/** Told after a new account was registered. */
public class RegisterSuccessDialog {
    private final Activity activity;

    public RegisterSuccessDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        AccountDialogs.showOkDialog(activity, activity.getString(R.string.psdk_phone_my_account_reg_success), null);
    }
}
