/*
 * Plain holder for a user's identity and profile strings. Each setter returns this, so an instance
 * can be filled in one chained expression.
 */
package com.iqiyi.hcim.entity;

public class AuthInfo {


    private String userId;

    private String appId;

    private String sessionKey;

    private String region;

    private String avatarUrl;

    private String locale;

    private String nickname;

    public String getUserId() {
        return userId;
    }

    public AuthInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public AuthInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public AuthInfo setRegion(String region) {
        this.region = region;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public AuthInfo setLocale(String locale) {
        this.locale = locale;
        return this;

    }

    public String getRegion() {
        return region;
    }

    public AuthInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getLocale() {
        return locale;
    }

    public String getNickname() {
        return nickname;
    }

}
