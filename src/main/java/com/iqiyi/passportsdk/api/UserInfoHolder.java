/*
 * Reads and replaces the current UserInfo through one getter and one setter.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Represents operation of UserInfo
 */
public interface UserInfoHolder {
    UserInfo getUserInfo();
    void setUserInfo(UserInfo userInfo);
}
