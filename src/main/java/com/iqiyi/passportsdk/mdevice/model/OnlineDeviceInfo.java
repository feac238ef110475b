package com.iqiyi.passportsdk.mdevice.model;

import java.util.List;

/** The devices signed in to the account (or trusted by it) and the protection settings. */
public class OnlineDeviceInfo {
    public boolean openProtect;
    public boolean loginProtected;
    public boolean a;
    public String d;
    public int maxSafeNum;
    public int maxNum;
    public int maxCount;
    public int deviceCount;
    public String alertMsg;
    public List<Device> deviceList;

    public static class Device {
        public String deviceId;
        public String agentType;
        public String deviceName;
        public String deviceType;
        public String deviceModel;
        public String location;
        public String platform;
        public String platformName;
        public String platformType;
        public String isSafe;
        public String isMaster;
        public String picType;
        public String extraInfo;
        public int isCurrent;
        public int addTime;
        public int timestamp;
    }
}
