/*
 * Carries the account, token and login type fixed at construction, plus optional extra and session
 * strings set through chained setters. The SASL type, auth name and realm are not stored here.
 * They are read from the ImSdk.INSTANCE config on each call, so they follow later config changes.
 */
package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.connector.ConnectionManager.QimAuthType;
import com.iqiyi.hcim.core.im.ImSdk;

public class LoginCredential {

    private String account;

    private String token;

    private LoginType loginBy;

    private String extra;

    private String session;

    public LoginCredential(String account, String token, LoginType loginBy) {
        this.account = account;
        this.token = token;
        this.loginBy = loginBy;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    /**
     * Read live on every call; toString calls this too, so printing a credential also reads the
     * ImSdk config.
     */
    public QimAuthType getSaslType() {
        return ImSdk.INSTANCE.getConfig().getAuthType();
    }

    public String getAuthName() {
        return ImSdk.INSTANCE.getConfig().getResource();
    }

    public String getAuthRealm() {
        return ImSdk.INSTANCE.getConfig().getServiceName();
    }

    @Override
    public String toString() {
        return "account: " + account + " token: " + token + " loginBy: " + loginBy + " saslType: " + getSaslType() + " extra: " + extra;
    }

    public LoginType getLoginBy() {
        return loginBy;
    }

    public String getExtra() {
        return extra;
    }

    public LoginCredential setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getSession() {
        return session;
    }

    public LoginCredential setSession(String session) {
        this.session = session;
        return this;
    }

    /**
     * Records how a login was started; it is kept unchanged in loginBy.
     */
    public enum LoginType {
        manual, auto, other
    }
}
