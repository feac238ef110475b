package com.velreren.papaqi.login;

import android.content.Context;

import com.iqiyi.passportsdk.model.UserInfo;

/** The saved passport user: one row of the "user_tbl" table, rewritten on each save. */
public class UserStore {
    private final UserInfoTable table;

    public UserStore(Context context) {
        table = new UserInfoTable(context);
    }

    public UserInfo getUserInfo() {
        return table.getUserInfo();
    }

    public void saveUser(UserInfo info) {
        table.insertUserInfo(info);
    }
}
