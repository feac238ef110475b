/*
 * Holds the SDK's login and connection settings as a mutable bean whose setters return the same
 * instance, so calls can be chained. toString writes the fields into a JSON object, and fromJson
 * builds a new instance from such an object key by key, leaving defaults in place for absent keys.
 */
package com.iqiyi.hcim.core.im;

import com.iqiyi.hcim.connector.ConnectionManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginConfig {
    private String business;
    private String directory;
    private String serviceName;
    private boolean debuggerEnable;
    private String resource;
    private String clientVersion;
    private String uniqueId;
    private String httpSenderId;
    /**
     * Always held in milliseconds, because setSenderQueueTimeout converts on entry.
     */
    private long senderQueueTimeout;
    /**
     * Defaults to true, as does offlineMessagesAutoReceive; fromJson keeps these defaults when the
     * key is absent or JSON null.
     */
    private boolean alwaysKeepAlive = true;
    private ConnectionManager.QimAuthType authType;
    private boolean offlineMessagesAutoReceive = true;
    private String qypid;
    private boolean allowBackup;

    public String getBusiness() {
        return business;
    }

    public LoginConfig setBusiness(String business) {
        this.business = business;
        return this;
    }

    public String getDirectory() {
        return directory;
    }

    public LoginConfig setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public String getServiceName() {
        return serviceName;
    }

    public LoginConfig setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public boolean isDebuggerEnable() {
        return debuggerEnable;
    }

    public LoginConfig setDebuggerEnable(boolean debuggerEnable) {
        this.debuggerEnable = debuggerEnable;
        return this;
    }

    public String getResource() {
        return resource;
    }

    public LoginConfig setResource(String resource) {
        this.resource = resource;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public LoginConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public LoginConfig setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public long getSenderQueueTimeout() {
        return senderQueueTimeout;
    }

    /**
     * The value is converted to milliseconds before storing, e.g. (5, TimeUnit.SECONDS) stores
     * 5000 and getSenderQueueTimeout then returns 5000.
     */
    public LoginConfig setSenderQueueTimeout(long senderQueueTimeout, TimeUnit timeUnit) {
        this.senderQueueTimeout = timeUnit.toMillis(senderQueueTimeout);
        return this;
    }

    public boolean isAlwaysKeepAlive() {
        return alwaysKeepAlive;
    }

    public LoginConfig setAlwaysKeepAlive(boolean alwaysKeepAlive) {
        this.alwaysKeepAlive = alwaysKeepAlive;
        return this;
    }

    public ConnectionManager.QimAuthType getAuthType() {
        return authType;
    }

    public LoginConfig setAuthType(ConnectionManager.QimAuthType authType) {
        this.authType = authType;
        return this;
    }

    public boolean isOfflineMessagesAutoReceive() {
        return offlineMessagesAutoReceive;
    }

    public LoginConfig setOfflineMessagesAutoReceive(boolean offlineMessagesAutoReceive) {
        this.offlineMessagesAutoReceive = offlineMessagesAutoReceive;
        return this;
    }

    public String getQypid() {
        return qypid;
    }

    public LoginConfig setQypid(String qypid) {
        this.qypid = qypid;
        return this;
    }

    public boolean isAllowBackup() {
        return allowBackup;
    }

    public LoginConfig setAllowBackup(boolean allowBackup) {
        this.allowBackup = allowBackup;
        return this;
    }

    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so unset String fields and a null
        // authType are left out of the text, while the booleans and the timeout are always
        // written.
        JSONObject object = new JSONObject();
        try {
            object.put("business", business)
                    .put("directory", directory)
                    .put("resource", resource)
                    .put("serviceName", serviceName)
                    .put("debuggerEnable", debuggerEnable)
                    .put("clientVersion", clientVersion)
                    .put("uniqueId", uniqueId)
                    .put("httpSenderId", httpSenderId)
                    .put("senderQueueTimeout", senderQueueTimeout)
                    .put("alwaysKeepAlive", alwaysKeepAlive)
                    .put("authType", authType)
                    .put("offlineMessagesAutoReceive", offlineMessagesAutoReceive)
                    .put("qypid", qypid)
                    .put("allowBackup", allowBackup);
        } catch (JSONException e) {
            // A failing put leaves the keys added before it in place, and that partial object is
            // still returned as text.
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Each key is copied only when it is present and not JSON null; otherwise the field keeps the
     * value a new instance starts with. The config argument must not be null.
     */
    public static LoginConfig fromJson(JSONObject config) {
        LoginConfig loginConfig = new LoginConfig();
        if (!config.isNull("senderQueueTimeout")) {
            // Read as milliseconds because toString writes the already converted value, so 5000
            // stays 5000 on a round trip.
            loginConfig.setSenderQueueTimeout(config.optLong("senderQueueTimeout"), TimeUnit.MILLISECONDS);
        }
        if (!config.isNull("offlineMessagesAutoReceive")) {
            // optBoolean also accepts the strings "true" and "false"; any other non-boolean value
            // yields false.
            loginConfig.setOfflineMessagesAutoReceive(config.optBoolean("offlineMessagesAutoReceive"));
        }
        if (!config.isNull("resource")) {
            loginConfig.setResource(config.optString("resource"));
        }
        if (!config.isNull("qypid")) {
            loginConfig.setQypid(config.optString("qypid"));
        }
        if (!config.isNull("business")) {
            loginConfig.setBusiness(config.optString("business"));
        }
        if (!config.isNull("uniqueId")) {
            loginConfig.setUniqueId(config.optString("uniqueId"));
        }
        if (!config.isNull("serviceName")) {
            loginConfig.setServiceName(config.optString("serviceName"));
        }
        if (!config.isNull("alwaysKeepAlive")) {
            loginConfig.setAlwaysKeepAlive(config.optBoolean("alwaysKeepAlive"));
        }
        if (!config.isNull("debuggerEnable")) {
            loginConfig.setDebuggerEnable(config.optBoolean("debuggerEnable"));
        }
        if (!config.isNull("directory")) {
            loginConfig.setDirectory(config.optString("directory"));
        }
        if (!config.isNull("authType")) {
            // valueOf needs the exact constant name, and an unknown name throws
            // IllegalArgumentException out of fromJson.
            loginConfig.setAuthType(ConnectionManager.QimAuthType.valueOf(config.optString("authType")));
        }
        if (!config.isNull("clientVersion")) {
            loginConfig.setClientVersion(config.optString("clientVersion"));
        }
        if (!config.isNull("allowBackup")) {
            loginConfig.setAllowBackup(config.optBoolean("allowBackup"));
        }
        return loginConfig;
    }
}
