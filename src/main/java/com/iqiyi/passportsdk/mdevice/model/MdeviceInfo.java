package com.iqiyi.passportsdk.mdevice.model;

/** The primary-device state of the account (device_state in deviceStatus, account_state) and its phone. */
public class MdeviceInfo {
    public int deviceStatus;
    public int accountState;
    public int loginDeviceType;
    public int phoneStatus;
    public int status;
    public boolean hasPhone;
    public boolean protectOpened;
    public String areaCode;
    public Account_in_process accountInProcess;
    public Operation unfinishedOperation;

    /** A change of the primary device that is still going on. */
    public static class Account_in_process {
        public boolean ret;
        public int status;
    }

    public static class Operation {
        public int type;
    }
}
