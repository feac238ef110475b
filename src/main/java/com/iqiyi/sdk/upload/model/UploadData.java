/*
 * Mutable, serializable holder for every parameter of one upload request: credentials, share
 * settings, file and cover paths, descriptive text, device and network details, the observer key
 * and logging names. Its getters and setters only store and return values, unchecked. Beyond them
 * it has a multi-line toString for logs and clone, which builds an independent copy so one
 * request's settings can be reused and changed without touching the original.
 */
package com.iqiyi.sdk.upload.model;

import java.io.Serializable;

public class UploadData implements Serializable {
    // 会员登陆凭证
    private String authToken;
    // 访问凭证
    private String accessToken;
    /**
     * Stored and returned as given. This class gives the value no meaning, and it is copied as-is
     * by clone and printed by toString.
     */
    private String role;
    // 分享类型
    private String shareType;
    // 文件上传类型
    private String fileType;
    /**
     * Likewise stored unchecked, copied by clone and printed by toString.
     */
    private String location;
    // 上传业务来源
    private String busiType;
    // 本地文件路径
    private String localfilePath;
    // 本地封面路径
    private String localCoverPath;
    // 文件名
    private String fileName;
    // 文件描述
    private String fileDescription;
    // 审核图片列表
    private String auditImageCuts;

    // 分享有效期
    private String shareExpire;
    // 上传文件大小
    private long fileSize;
    // 唯一key，用以在异步回调中区分不同文件
    private String observerKey;
    // 业务版本
    private String busiv;
    // 设备id
    private String deviceId;
    // 文件所属用户ID
    private String uid;
    // 网络类型
    private String netType;
    // 平台代号
    private String platform;
    // 是否开启边缘上传
    private boolean usingEdgeUpload;
    // 上传策略
    private int uploadStrategy;
    // 日志名
    private String logName;
    // 日志的额外参数
    private String extraLog;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getLocalfilePath() {
        return localfilePath;
    }

    /**
     * No check that the path exists or is readable; the string is kept exactly as passed in.
     */
    public void setLocalfilePath(String localfilePath) {
        this.localfilePath = localfilePath;
    }

    public String getLocalCoverPath() {
        return localCoverPath;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getAuditImageCuts() {
        return auditImageCuts;
    }

    public void setAuditImageCuts(String auditImageCuts) {
        this.auditImageCuts = auditImageCuts;
    }

    public String getShareExpire() {
        return shareExpire;
    }

    public void setShareExpire(String shareExpire) {
        this.shareExpire = shareExpire;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Accepts any long, including zero or a negative number; nothing ties it to the real size of
     * the file at localfilePath.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getObserverKey() {
        return observerKey;
    }

    /**
     * Stored as given, with no uniqueness check. UploadResult has its own field of the same name,
     * filled through its own setter.
     */
    public void setObserverKey(String observerKey) {
        this.observerKey = observerKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBusiv() {
        return busiv;
    }

    public void setBusiv(String busiv) {
        this.busiv = busiv;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isUsingEdgeUpload() {
        return usingEdgeUpload;
    }

    /**
     * Stays false when never set, since the field is a plain boolean.
     */
    public void setUsingEdgeUpload(boolean usingEdgeUpload) {
        this.usingEdgeUpload = usingEdgeUpload;
    }

    public int getUploadStrategy() {
        return uploadStrategy;
    }

    /**
     * Stays 0 when never set; the class puts no range on the value.
     */
    public void setUploadStrategy(int uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getExtraLog() {
        return extraLog;
    }

    public void setExtraLog(String extraLog) {
        this.extraLog = extraLog;
    }
    /**
     * Builds one "name =value" line per field by string concatenation, and a null field prints as
     * the word null. auditImageCuts, uid, netType, platform and extraLog are not included, so the
     * output is not a full dump of the object.
     */
    @Override
    public String toString() {
        String result = "\nlocalfilePath =" + localfilePath ;
        result += "\nlocalCoverPath =" + localCoverPath;
        result += "\nauthToken =" + authToken;
        result += "\naccessToken =" + accessToken;
        result += "\nrole =" + role;
        result += "\nshareType =" + shareType ;
        result += "\nfileType =" + fileType ;
        result += "\nfileName =" + fileName ;
        result += "\nfileDescription =" + fileDescription ;
        result += "\nlocation =" + location ;
        result += "\nbusiType =" + busiType ;
        result += "\nbusiv =" + busiv ;
        result += "\ndeviceId =" + deviceId ;
        result += "\nshareExpire =" + shareExpire ;
        result += "\nfileSize =" + fileSize ;
        result += "\nobserverKey =" + observerKey ;
        result += "\nusingEdgeUpload =" + usingEdgeUpload ;
        result += "\nuploadStrategy =" + uploadStrategy ;
        result += "\nlogName =" + logName;

        // The lines are wrapped in braces with a newline before the closing brace, giving
        // "uploadData = {", then the field lines, then "}".
        return  "uploadData = {" +result+ "\n}";
    }


    /**
     * Returns a new instance filled through the setters with all 24 fields instead of calling
     * Object.clone, so the class needs no Cloneable and no CloneNotSupportedException can arise.
     * The fields are strings, which are immutable, or primitives, so sharing references is enough:
     * a later setter call on either object leaves the other unchanged. A field added to the class
     * must also be copied here, or the copy keeps that field's default.
     */
    @Override
    public UploadData clone(){
        UploadData uploadData = new UploadData();
        uploadData.setAuthToken(this.authToken);
        uploadData.setAccessToken(this.accessToken);
        uploadData.setRole(this.role);
        uploadData.setShareType(this.shareType);
        uploadData.setFileType(this.fileType);
        uploadData.setBusiType(this.busiType);
        uploadData.setLocation(this.location);
        uploadData.setLocalfilePath(this.localfilePath);
        uploadData.setLocalCoverPath(this.localCoverPath);
        uploadData.setFileName(this.fileName);
        uploadData.setFileDescription(this.fileDescription);
        uploadData.setAuditImageCuts(this.auditImageCuts);
        uploadData.setShareExpire(this.shareExpire);
        uploadData.setFileSize(this.fileSize);
        uploadData.setObserverKey(this.observerKey);
        uploadData.setBusiv(this.busiv);
        uploadData.setDeviceId(this.deviceId);
        uploadData.setUid(this.uid);
        uploadData.setNetType(this.netType);
        uploadData.setPlatform(this.platform);
        uploadData.setUsingEdgeUpload(this.usingEdgeUpload);
        uploadData.setUploadStrategy(this.uploadStrategy);
        uploadData.setLogName(this.logName);
        uploadData.setExtraLog(this.extraLog);
        return uploadData;
    }
}
