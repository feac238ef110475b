/*
 * Backs the passport SDK's user-info holder with a UserStore. getUserInfo hands out the stored
 * info for a logged-in user, or a reduced copy otherwise. setUserInfo saves the info in a database
 * task, first moving to the main thread when the calling thread has no Looper.
 */
package com.velreren.papaqi.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.passportsdk.model.UserInfo;

public class PassportUserInfoProvider implements com.iqiyi.passportsdk.api.UserInfoHolder {
    /**
     * Created once per provider from the context passed to the constructor.
     */
    private UserStore userStore;


    public PassportUserInfoProvider(Context context) {
        userStore = new UserStore(context);
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo info = userStore.getUserInfo();
        // For a logged-in user, the last icon is refreshed from the login response when one
        // exists, on the object UserStore returned.
        if (info.getLoginType() == UserInfo.LoginType.LOGIN) {
            if (info.getLoginResponse() != null) {
                info.setLastIcon(info.getLoginResponse().icon);
            }
        } else {
            // Any other login type gets a new UserInfo carrying only account, area code and last
            // icon, so other stored fields are not handed out.
            UserInfo outerInfo = new UserInfo();
            outerInfo.setUserAccount(info.getUserAccount());
            outerInfo.setAreaCode(info.getAreaCode());
            outerInfo.setLastIcon(info.getLastIcon());
            info = outerInfo;
        }
        return info;
    }

    @Override
    public void setUserInfo(final UserInfo info) {
        // Threads without a Looper hand off to the main thread, so the task is always submitted
        // from a thread that has a Looper.
        if (Looper.myLooper() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saveUserInfo(info);
                }
            });
        } else {
            saveUserInfo(info);
        }
    }

    private void saveUserInfo(final UserInfo info) {
        // The save runs as a database task, so setUserInfo returns before it completes.
        org.velreren.basecore.db.DbTaskExecutor.execute(new org.velreren.basecore.db.AbstractDbTask(null) {
            @Override
            protected void doInBackground() {
                userStore.saveUser(info);
            }
        });
    }

}
