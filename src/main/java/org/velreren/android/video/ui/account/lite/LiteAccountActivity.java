/*
 * Hosts the lite passport dialogs: onCreate reads the "actionid" extra (default 1) and opens phone
 * verification, re-SNS login or SMS login, or closes straight away when a user is already logged
 * in. While resumed, the activity is registered with the passport event handler. Every finish
 * sends a local LITE_FINISH broadcast so other components can react to the lite flow closing.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.login2.LoginPreferences;
import org.velreren.basecore.uiutils.ImmersiveHelper;
import org.velreren.video.router.annotation.RouterMap;

@RouterMap("iqiyi://router/passport/lite")
public class LiteAccountActivity extends AccountBaseActivity {

    /**
     * Set to true by finish; LiteEditInfoUI.onDetach reads it so a dialog being torn down does not
     * call finish a second time.
     */
    public boolean finished;

    public static void start(Activity activity, int actionId) {
        Intent intent = new Intent(activity, LiteAccountActivity.class);
        intent.putExtra("actionid", actionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveHelper.getInstance(this).setup();
        int action = PassportUtils.getIntParam(getIntent(), "actionid", 1);
        // Every action except 17 clears any login-success listener left from an earlier flow, so
        // it cannot fire for this one.
        if (action != 17) {
            LoginManager.getInstance().setOnLoginSuccessListener(null);
        }

        // Action 16 is checked before login state, so phone verification opens even when a user is
        // logged in.
        if (action == 16) {
            LiteVerifyPhoneUI.launch(this);
        } else if (PassportManager.isLoggedIn()) {
            finish();
        } else if (LoginPreferences.isSpecialLoginWay()) {
            LiteReSnsLoginUI.launch(this);
        } else {
            LiteSmsLoginUI.launch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so events reach the activity only
        // while it is in the foreground.
        PassportManager.getComponent().getEventHandler().register(this);
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
        // Zero animations close the activity without a transition.
        overridePendingTransition(0, 0);
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassportManager.getComponent().getEventHandler().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersiveHelper.getInstance(this).release();
    }

}
