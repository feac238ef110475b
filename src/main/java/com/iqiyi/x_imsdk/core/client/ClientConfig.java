/*
 * Holds the IM client's settings: app, token, device and user identifiers, and the server URL.
 * Each setter returns this, so calls can be chained. pendingAcks, messageCodec and connection have
 * getters only, while callbackHandler has both a getter and a setter.
 */
package com.iqiyi.x_imsdk.core.client;

import com.iqiyi.x_imsdk.core.client.common.Formatter;
import com.iqiyi.x_imsdk.core.client.common.http.ExecutorHolder;
import com.iqiyi.x_imsdk.core.client.common.http.ExecutorProvider;

import java.util.Map;

public class ClientConfig {
    private String appId;
    private String token;
    private String deviceId;
    private String userId;

    private String serverUrl;
    private Map<Long, Boolean> pendingAcks;

    private ExecutorProvider messageCodec;

    private ExecutorHolder callbackHandler;

    private Formatter connection;

    public String getAppId() {
        return appId;
    }

    /**
     * Chaining example: new ClientConfig().setAppId(a).setToken(t).setServerUrl(u) fills three
     * fields in one expression.
     */
    public ClientConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ClientConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ClientConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public ClientConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /**
     * Returns the map reference itself, so whatever a caller changes is seen through every later
     * call.
     */
    public Map<Long, Boolean> getPendingAcks() {
        return pendingAcks;
    }

    public ExecutorProvider getMessageCodec() {
        return messageCodec;
    }

    /**
     * Returns this, like the other setters, so it can be chained.
     */
    public ClientConfig setCallbackHandler(ExecutorHolder callbackHandler) {
        this.callbackHandler = callbackHandler;
        return this;
    }

    public ExecutorHolder getCallbackHandler() {
        return callbackHandler;
    }

    public Formatter getConnection() {
        return connection;
    }
}
