package com.iqiyi.passportsdk.a.f;

import com.iqiyi.passportsdk.api.PingbackSender;
import com.iqiyi.passportsdk.api.UserInfoHolder;
import com.iqiyi.passportsdk.api.request.RequestExecutor;

/**
 * Builder of what the host hands the passport SDK at start (PassportDelegate.initPassport):
 * client values, HTTP client, user store, hooks, logger and pingback sender; build() builds it.
 */
public class InitConfig {
    public com.iqiyi.passportsdk.a.ClientValues clientConfig;
    public RequestExecutor httpClient;
    public UserInfoHolder userInfoHolder;
    public com.iqiyi.passportsdk.a.HostDelegate delegate;
    public com.iqiyi.passportsdk.a.HostServices logger;
    public PingbackSender pingback;

    public InitConfig setClientConfig(com.iqiyi.passportsdk.a.ClientValues config) {
        clientConfig = config;
        return this;
    }

    public InitConfig setHttpClient(RequestExecutor client) {
        httpClient = client;
        return this;
    }

    public InitConfig setUserInfoHolder(UserInfoHolder holder) {
        userInfoHolder = holder;
        return this;
    }

    public InitConfig setDelegate(com.iqiyi.passportsdk.a.HostDelegate hooks) {
        delegate = hooks;
        return this;
    }

    public InitConfig setLogger(com.iqiyi.passportsdk.a.HostServices hostLogger) {
        logger = hostLogger;
        return this;
    }

    public InitConfig setPingback(PingbackSender sender) {
        pingback = sender;
        return this;
    }

    public InitConfig build() {
        return this;
    }
}
