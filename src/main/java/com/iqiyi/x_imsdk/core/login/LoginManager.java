/*
 * Lazily created singleton that opens the IM connection only for a logged-in user, and opens that
 * user's databases before starting the connection so the store is ready first.
 */
package com.iqiyi.x_imsdk.core.login;

import com.iqiyi.x_imsdk.core.utils.DebugLog;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;

public class LoginManager
{

    private static volatile LoginManager instance;

    public static LoginManager getInstance()
    {
        if (instance == null)
        {
            synchronized (LoginManager.class)
            {
                if (instance == null)
                {
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    private LoginManager()
    {
    }

    public void connectXmpp()
    {
        // When no user is logged in, neither the databases nor the connection are touched.
        if (!UserInfoUtils.isLoggedIn())
        {
            DebugLog.info("IMLoginManager", "connectXmpp user not login, return");
            return;
        }

        LoginUtils.initDatabases();
        LoginUtils.connectXmpp();
    }
}
