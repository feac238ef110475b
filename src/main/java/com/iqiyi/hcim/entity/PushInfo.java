/*
 * Holds a device's push registration and converts it to and from JSON. Numeric fields use sentinel
 * defaults (-1, or -2 for silencePush) that toJson treats as unset and leaves out. String fields
 * are left out when null. fromJson overwrites a field only when its key is present and not JSON
 * null.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInfo {

    private String deviceId;

    private String pushToken;

    private String channel;

    private String version;

    private int clientType = -1;

    private int platform = -1;

    /**
     * The unset marker here is -2, so -1 is a real value that toJson writes out.
     */
    private int silencePush = -2;

    private int pushCount = -1;

    private long accessTime = -1;

    /**
     * Sets clientType to 1 over its -1 default, so a new instance carries a client type into
     * toJson even when nothing else is set.
     */
    public PushInfo() {
        clientType = 1;
    }

    /**
     * Starts from a new PushInfo, so clientType begins at 1. Integers use optInt and accessTime
     * uses optLong, so a non-numeric value becomes 0, not the sentinel.
     */
    public static PushInfo fromJson(JSONObject object) {
        PushInfo info = new PushInfo();
        if (!object.isNull("")) {
            info.setClientType(object.optInt(""));
        }
        if (!object.isNull("platform")) {
            info.setPlatform(object.optInt("platform"));
        }
        if (!object.isNull("silencePush")) {
            info.setSilencePush(object.optInt("silencePush"));
        }
        if (!object.isNull("pushCount")) {
            info.setPushCount(object.optInt("pushCount"));
        }
        if (!object.isNull("accessTime")) {
            info.setAccessTime(object.optLong("accessTime"));
        }
        if (!object.isNull("deviceId")) {
            info.setDeviceId(object.optString("deviceId"));
        }
        if (!object.isNull("pushToken")) {
            info.setPushToken(object.optString("pushToken"));
        }
        if (!object.isNull("channel")) {
            info.setChannel(object.optString("channel"));
        }
        if (!object.isNull("version")) {
            info.setVersion(object.optString("version"));
        }
        return info;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Private, so after construction only fromJson can change the client type.
     */
    private void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSilencePush(int silencePush) {
        this.silencePush = silencePush;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public void setPushCount(int pushCount) {
        this.pushCount = pushCount;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns null if a JSONException is thrown. Example: a new instance with setDeviceId("d") and
     * setPlatform(2) writes deviceId, the client type 1 and platform 2. silencePush (-2),
     * accessTime (-1) and pushCount (-1) are omitted.
     */
    public String toJson() {
        String pushQueryStr = null;
        try {
            JSONObject object = new JSONObject();
            if (deviceId != null)
                object.put("deviceId", deviceId);
            if (pushToken != null)
                object.put("pushToken", pushToken);
            if (clientType != -1)
                object.put("", clientType);
            if (platform != -1)
                object.put("platform", platform);
            if (channel != null)
                object.put("channel", channel);
            if (silencePush != -2)
                object.put("silencePush", silencePush);
            if (accessTime != -1)
                object.put("accessTime", accessTime);
            if (pushCount != -1)
                object.put("pushCount", pushCount);
            if (version != null)
                object.put("version", version);
            pushQueryStr = object.toString();
        } catch (JSONException e) {
        }
        return pushQueryStr;
    }

}
