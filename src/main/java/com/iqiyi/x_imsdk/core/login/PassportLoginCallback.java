/*
 * Entry points for the account system's login and logout events. On login it logs the account with
 * secrets masked, runs the full IM login on the calling thread, then loads private user info on a
 * separate thread. On logout the IM logout runs on a new thread, so the caller returns before it
 * finishes, and its result is only logged.
 */
package com.iqiyi.x_imsdk.core.login;

import com.iqiyi.x_imsdk.core.utils.user.PrivateInfoLoader;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

public class PassportLoginCallback
{
    public static void onUserLogin() {
        DebugLog.info("PassportLoginCallback", "onUserLogin in");
        DebugLog.info("PassportLoginCallback", "onUserLogin UID: " + UserInfoUtils.getUid());
        DebugLog.info("PassportLoginCallback", "onUserLogin Account: " + UserInfoUtils.getNickname());
        DebugLog.info("PassportLoginCallback", "onUserLogin Authcookie: " + LoginUtils.mask(UserInfoUtils.getAuthCookie()));
        DebugLog.info("PassportLoginCallback", "onUserLogin qiyiID: " + UserInfoUtils.getEmptyValue());
        DebugLog.info("PassportLoginCallback", "onUserLogin AToken: " + LoginUtils.mask(UserInfoUtils.getAtoken()));

        // Runs synchronously, so the service start and connection attempt begin before this method
        // returns.
        LoginUtils.realUserLogin();
        new Thread()
        {
            @Override
            public void run()
            {
                // The uid is read inside the new thread, at the moment it runs.
                PrivateInfoLoader.load(UserInfoUtils.getUid());
            }
        }.start();
        DebugLog.info("PassportLoginCallback", "onUserLogin out");
    }

    public static void onUserLogout() {
        DebugLog.info("PassportLoginCallback", "onUserLogout in");
        new Thread() {
            @Override
            public void run() {
                logoutXmpp();
            }
        }.start();
        DebugLog.info("PassportLoginCallback", "onUserLogout out");
    }

    private static void logoutXmpp()
    {
        LoginUtils.logout(new LoginListeners.LogoutCallback()
        {
            @Override
            public void onSuccess()
            {
                DebugLog.debug("PassportLoginCallback", "logoutXMPP success, account change.");
            }

            @Override
            public void onError(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status)
            {
                DebugLog.debug("PassportLoginCallback", "logoutXMPP error, account change.");
            }
        });
    }
}
