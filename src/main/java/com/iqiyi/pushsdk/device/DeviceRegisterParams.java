/*
 * Holds the app, device, user, switch, signing and push-service settings that DeviceTokenUploader
 * reads through AppContext.getConfig() when it builds and signs the upload URL. It also holds the
 * ids and keys handed out for push-service registration. Each accessor reads or writes exactly one
 * field, but several touch a field whose name differs from their own, so go by the field in each
 * body. No setter checks its input.
 */
package com.iqiyi.pushsdk.device;

public class DeviceRegisterParams {
    private String key;
    private int appId;
    private String deviceId;
    private int platform;
    private int clientId;
    private String uid;
    private String quid;
    private String version;
    private String osLanguage;
    /**
     * Sent as region_sw and, with msgSwitch, as msg_sw, each through String.valueOf, so an unset
     * switch goes out as 0.
     */
    private int regionSwitch;
    private int msgSwitch;
    /**
     * Starts at -1 rather than 0, and this class has no setter for it, so getPpMsgSwitch returns
     * -1 on every instance.
     */
    private int ppMsgSwitch = -1;
    private String extra1;
    private String extra2;
    private String extra3;
    private String signKey;
    private String extra4;
    private String signSecret;
    private String channel;
    private int bizType;
    private int userType;
    private int pushType;
    private String miAppId;
    private String miAppKey;
    private String miSecret;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    /**
     * Returns signKey, which only setSignKeyValue writes; the upload signature uses getSignKey,
     * which reads signSecret instead.
     */
    public String getSignKeyValue() {
        return this.signKey;
    }

    public void setSignKeyValue(String signKey) {
        this.signKey = signKey;
    }

    public String getExtra4() {
        return extra4;
    }

    /**
     * Writes extra4, which getExtra4 returns; the language sent as os_lan is the osLanguage field,
     * filled by setOsLanguageValue.
     */
    public void setOsLanguage(String extra4) {
        this.extra4 = extra4;
    }

    /**
     * This class has no setter for key or clientId, so their fields start at null and 0; the
     * uploader sends both in the query.
     */
    public String getKey() {
        return key;
    }

    public int getPlatform() {
        return platform;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getClientId() {
        return clientId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setOsLanguageValue(String country) {
        this.osLanguage = country;
    }

    public String getOsLanguage() {
        return osLanguage;
    }

    public void setSignSecret(String signSecret) {
        this.signSecret = signSecret;
    }

    public int getAppId() {
        return appId;
    }

    public int getRegionSwitch() {
        return regionSwitch;
    }

    public void setRegionSwitch(int regionSwitch) {
        this.regionSwitch = regionSwitch;
    }

    public int getMsgSwitch() {
        return msgSwitch;
    }

    public void setMsgSwitch(int msgSwitch) {
        this.msgSwitch = msgSwitch;
    }

    public int getPpMsgSwitch() {
        return ppMsgSwitch;
    }

    public String getQuid() {
        return quid;
    }

    /**
     * Returns signSecret, which setSignSecret and setPushSecret both overwrite, so whichever of
     * the two runs last decides the secret.
     */
    public String getSignKey() {
        return signSecret;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setQuid(String quid) {
        this.quid = quid;
    }

    /**
     * The push secret is what getSignKey appends to the signature input.
     */
    public void setPushSecret(String pushSecret) {
        this.signSecret = pushSecret;
    }

    public void setMiAppId(String miAppId) {
        this.miAppId = miAppId;
    }

    public void setMiAppKey(String miAppKey) {
        this.miAppKey = miAppKey;
    }

    public void setMiSecret(String miSecret) {
        this.miSecret = miSecret;
    }

    /** Xiaomi push is registered with the app id and the key given as quid. */
    public String getPushAppId() {
        return miAppId;
    }

    /**
     * Returns quid, the same field the uploader sends as quid, so setQuid changes both the
     * registration key and that query value.
     */
    public String getPushAppKey() {
        return quid;
    }

    /** Oppo push is registered with the second key pair. */
    public String getOppoAppKey() {
        return miAppKey;
    }

    /**
     * miAppKey and miSecret are written only by setMiAppKey and setMiSecret and read only here,
     * while miAppId is read by getPushAppId.
     */
    public String getOppoAppSecret() {
        return miSecret;
    }
}
