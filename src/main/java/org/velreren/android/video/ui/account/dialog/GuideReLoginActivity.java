package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Tells the user that the login is no longer valid (the server's message and code) and offers
 * to log in again on the account page.
 */
public class GuideReLoginActivity extends AccountBaseActivity {

    public static void launch(Activity activity, String message, String code) {
        activity.startActivity(new Intent(activity, GuideReLoginActivity.class)
                .putExtra("msg", message).putExtra("code", code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra("msg");
        String code = getIntent().getStringExtra("code");
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.psdk_relogin);
        }
        if (!TextUtils.isEmpty(code)) {
            message = message + " (" + code + ")";
        }
        android.app.AlertDialog dialog = AccountDialogs.createTwoButtonDialog(this, message,
                getString(R.string.psdk_btn_cancel), null, getString(R.string.psdk_relogin), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // through the app's login, as its other login entries, so the sign-in reaches the app
                        com.velreren.papaqi.login.account.LoginManager.login(GuideReLoginActivity.this, null);
                    }
                });
        if (dialog == null) {
            finish();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
    }
}
