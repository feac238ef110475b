package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Told whenever the passport user changes (login, logout, edited profile): it watches from its
 * creation until unregister.
 */
public abstract class UserInfoObserver {

    public UserInfoObserver() {
        PassportManager.addUserInfoObserver(this);
    }

    protected abstract void onUserInfoChanged(UserInfo oldInfo, UserInfo newInfo);

    public void unregister() {
        PassportManager.removeUserInfoObserver(this);
    }
}
