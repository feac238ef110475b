package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.login.OtherWayView;

/**
 * Sign-in offered when another app asks this one to log in (interflow): the login ways, and each
 * way continues on the account page with its action id.
 */
public class InterflowActivity extends AccountBaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, InterflowActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new OtherWayView(this));
    }

    /** Opens the account page with this action id (and extras), and closes this page. */
    public void jumpToPhoneAccount(int actionId, Bundle extras) {
        Intent intent = new Intent(this, PhoneAccountActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("actionid", actionId);
        intent.putExtra("skipInterflow", true);
        startActivity(intent);
        finish();
    }
}
