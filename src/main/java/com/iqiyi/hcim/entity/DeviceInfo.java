/*
 * Describes one device of an account, read from a JSONObject or from a JSONArray of them. fillList
 * calls fill for each element, and fill copies each key that is present. Identity for equals and
 * hashCode rests on deviceId alone, so hash-based collections treat entries with the same id as
 * one device.
 */
package com.iqiyi.hcim.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfo implements Serializable {

    private String deviceId;

    private String deviceName;

    private String deviceModel;

    private String devicePlatform;

    private String deviceOs;

    /**
     * Read with optInt, so a non-numeric value becomes 0, and a missing key leaves it at 0.
     */
    private int lastActiveTime;

    /**
     * A key that is absent or JSON null leaves its field null (or 0 for lastActiveTime). A present
     * value that is not a string is stored as its text through optString.
     */
    public static DeviceInfo fill(JSONObject object) {
        DeviceInfo device = new DeviceInfo();
        if (!object.isNull("deviceId")) {
            device.setDeviceId(object.optString("deviceId"));
        }
        if (!object.isNull("deviceName")) {
            device.setDeviceName(object.optString("deviceName"));
        }
        if (!object.isNull("deviceModel")) {
            device.setDeviceModel(object.optString("deviceModel"));
        }
        if (!object.isNull("devicePlatform")) {
            device.setDevicePlatform(object.optString("devicePlatform"));
        }
        if (!object.isNull("deviceOs")) {
            device.setDeviceOs(object.optString("deviceOs"));
        }
        if (!object.isNull("lastActiveTime")) {
            device.setLastActiveTime(object.optInt("lastActiveTime"));
        }
        return device;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check for null.
     * Otherwise the list holds one entry per element, in array order.
     */
    public static List<DeviceInfo> fillList(JSONArray array) {
        List<DeviceInfo> result = null;
        if (array != null && array.length() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result.add(fill(array.optJSONObject(i)));
            }
        }
        return result;
    }

    public String getDeviceOs() {
        return deviceOs;
    }

    /**
     * This setter and setDevicePlatform return this for chaining, unlike the void setters below.
     */
    public DeviceInfo setDeviceOs(String deviceOs) {
        this.deviceOs = deviceOs;
        return this;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public DeviceInfo setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(int lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    @Override
    public String toString() {
        return "OnlineDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", devicePlatform='" + devicePlatform + '\'' +
                ", deviceOs='" + deviceOs + '\'' +
                ", lastActiveTime=" + lastActiveTime +
                '}';
    }

    /**
     * Only deviceId is compared: two entries with id "a1" but different names are equal, and two
     * entries with null ids are equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceInfo that = (DeviceInfo) o;
        return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
    }

    /**
     * Agrees with equals: the same deviceId gives the same hash, and a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }
}
