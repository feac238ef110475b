/*
 * Handles passport state callbacks. onStarted and onFinished do nothing, and onFailed tears down
 * the app's logged-in state.
 */
package com.velreren.papaqi.login;

import com.iqiyi.passportsdk.api.StateCallback;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.login.account.LoginEventSender;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

public class LogoutHandler implements StateCallback {
    @Override
    public void onStarted() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onFailed() {
        // A logout not flagged as manual clears the old follow and recommend feeds. A manual one
        // keeps them and resets the flag, so the flag covers one logout only. Both paths then
        // broadcast a logged-out state and post ppq_logout.
        if (!AppPrefs.isLogoutManual(PPQApplication.getInstance())) {
            DataEventBus.post(new DataReactEvent<>("clear_old_follow_feeds"));
            DataEventBus.post(new DataReactEvent<>("clear_old_recommend_feeds"));
        } else {
            AppPrefs.setLogoutManual(PPQApplication.getInstance(), false);
        }
        LoginEventSender.sendLoginEventBroadcast(false);
        DataEventBus.post(new DataReactEvent<>("ppq_logout"));
    }
}
