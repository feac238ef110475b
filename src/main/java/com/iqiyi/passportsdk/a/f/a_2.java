package com.iqiyi.passportsdk.a.f;

import com.iqiyi.passportsdk.api.PingbackSender;
import com.iqiyi.passportsdk.api.UserInfoHolder;
import com.iqiyi.passportsdk.api.request.RequestExecutor;

/**
 * Builder of what the host hands the passport SDK at start (PassportDelegate.initPassport):
 * client values, HTTP client, user store, hooks, logger and pingback sender; a() builds it.
 */
public class a_2 {
    public com.iqiyi.passportsdk.a.ClientValues clientConfig;
    public RequestExecutor httpClient;
    public UserInfoHolder userInfoHolder;
    public com.iqiyi.passportsdk.a.HostDelegate delegate;
    public com.iqiyi.passportsdk.a.HostServices logger;
    public PingbackSender pingback;

    public a_2 a(com.iqiyi.passportsdk.a.ClientValues config) {
        clientConfig = config;
        return this;
    }

    public a_2 a(RequestExecutor client) {
        httpClient = client;
        return this;
    }

    public a_2 a(UserInfoHolder holder) {
        userInfoHolder = holder;
        return this;
    }

    public a_2 a(com.iqiyi.passportsdk.a.HostDelegate hooks) {
        delegate = hooks;
        return this;
    }

    public a_2 a(com.iqiyi.passportsdk.a.HostServices hostLogger) {
        logger = hostLogger;
        return this;
    }

    public a_2 a(PingbackSender sender) {
        pingback = sender;
        return this;
    }

    public a_2 a() {
        return this;
    }
}
