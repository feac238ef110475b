/*
 * Callback shapes for login and logout results: success, or an error carrying the hcim login
 * status.
 */
package com.iqiyi.x_imsdk.core.login;

public class LoginListeners
{
    public interface LoginCallback
    {
        void onSuccess();

        void onError(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status);
    }

    public interface LogoutCallback
    {
        void onSuccess();

        void onError(com.iqiyi.hcim.core.im.LoginManager.LoginStatus status);
    }
}
