/*
 * Keeps device-lock state for the process in one lazily created instance. It holds a cookie, the
 * fetched device info, the online and trusted device lists, one selected device, a retry limit and
 * count, and the protection status. It only stores and returns these values and sends nothing
 * itself. MdeviceRequests.setMdevice reads the stored cookie from here to pick its request type.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

public class MdeviceManager {
    /**
     * The instance is built when this holder class is first touched, which is the first
     * getInstance call; JVM class initialization runs that only once.
     */
    private static class SingletonHolder {
        private static MdeviceManager instance = new MdeviceManager();
    }

    private MdeviceManager() {
    }

    public static MdeviceManager getInstance() {
        return SingletonHolder.instance;
    }

    private String authCookie;
    private MdeviceInfo mdeviceInfo;
    private OnlineDeviceInfo onlineDeviceInfo;
    private String envInfo;
    private ModifyPwdCall modifyPwdCall;
    private OnlineDeviceInfo addTrustDeviceInfo;
    /**
     * These start at 3 and 0. This class only stores them; nothing here increments or compares
     * them.
     */
    private int retryLimit=3;
    private int retryCount=0;
    private OnlineDeviceInfo.Device device;
    private OnlineDeviceInfo trustDeviceInfo;

    public String getAuthCookie() {
        return authCookie;
    }

    /**
     * This cookie is separate from PassportAccountInfo.getAuthCookie, which the requests actually
     * send. setMdevice only compares this one to "1".
     */
    public void setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
    }


    public MdeviceInfo getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfo mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public OnlineDeviceInfo getOnlineDeviceInfo() {
        return onlineDeviceInfo;
    }

    public void setOnlineDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
        this.onlineDeviceInfo = onlineDeviceInfo;
    }

    public String getEnvInfo() {
        return envInfo;
    }

    public void setEnvInfo(String envInfo) {
        this.envInfo = envInfo;
    }

    public ModifyPwdCall getModifyPwdCall() {
        // It is created on first read when unset, via ModifyPwdCall.obtain(0). Setting null
        // through setModifyPwdCall makes the next read create a new one.
        if (modifyPwdCall == null) {
            modifyPwdCall = ModifyPwdCall.obtain(0);
        }
        return modifyPwdCall;
    }

    public void setModifyPwdCall(ModifyPwdCall modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }

    public OnlineDeviceInfo getAddTrustDeviceInfo() {
        return addTrustDeviceInfo;
    }

    public void setAddTrustDeviceInfo(OnlineDeviceInfo addTrustDeviceInfo) {
        this.addTrustDeviceInfo = addTrustDeviceInfo;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public OnlineDeviceInfo.Device getDevice() {
        return device;
    }

    public void setDevice(OnlineDeviceInfo.Device device) {
        this.device = device;
    }

    public OnlineDeviceInfo getTrustDeviceInfo() {
        return trustDeviceInfo;
    }

    public void setTrustDeviceInfo(OnlineDeviceInfo trustDeviceInfo) {
        this.trustDeviceInfo = trustDeviceInfo;
    }

    /** The trusted devices: the trusted list and what "add trusted device" counts against its limit. */
    public void setDeviceDetail(OnlineDeviceInfo detail) {
        // Both fields get the same object. A change made through getTrustDeviceInfo therefore
        // shows through getAddTrustDeviceInfo until either setter replaces one of them.
        trustDeviceInfo = detail;
        addTrustDeviceInfo = detail;
    }

    private int protectStatus;

    /** Device protection of the account: 1 on, 3 off (0 until it is known). */
    public int getProtectStatus() {
        return protectStatus;
    }

    public void setProtectStatus(int status) {
        protectStatus = status;
    }
}
