/*
 * Serializable result of one finished upload, the type that UploadCallback.onComplete receives
 * together with the request's UploadData. It carries an identifier and three kinds of address for
 * the file and for its cover, both local paths, a speed figure, the observer key, and start and
 * end times. Every member only stores or returns a value, apart from a toString for logs.
 */
package com.iqiyi.sdk.upload.model;

import java.io.Serializable;

public class UploadResult implements Serializable {
    /**
     * 上传文件标识符
     */
    private String fileID;
    /**
     * 上传文件的分享地址
     */
    private String shareURL;
    /**
     * 上传文件的swift地址
     */
    private String swiftURL;
    /**
     * 上传文件的内部地址
     */
    private String innerURL;
    /**
     * 上传封面的文件标识符
     */
    private String coverfileID;
    /**
     * 上传封面的本地路径
     */
    private String coverLocalPath;

    /**
     * 上传封面的分享链接
     */
    private String coverShareURL;

    /**
     * 上传封面的swift链接
     */
    private String coverSwiftURL;

    /**
     * 上传封面的内部链接
     */
    private String coverInnerURL;
    /**
     * 文件上传速度
     */
    private long uploadSpeed;
    /**
     * 本地文件路径
     */
    private String filePath;
    /**
     * 唯一key
     */
    private String observerKey;
    /**
     * 上传任务开始时间
     */
    private long uploadStartTime;
    /**
     * 上传任务结束时间
     */
    private long uploadEndTime;

    public String getFileID() {
        return fileID;
    }

    /**
     * Stored as given; an empty or null ID is accepted.
     */
    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getSwiftURL() {
        return swiftURL;
    }

    public void setSwiftURL(String swiftURL) {
        this.swiftURL = swiftURL;
    }

    public String getCoverfileID() {
        return coverfileID;
    }

    public void setCoverfileID(String coverfileID) {
        this.coverfileID = coverfileID;
    }

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    /**
     * A separate field from UploadData's localCoverPath; nothing here links or syncs the two.
     */
    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    public String getCoverShareURL() {
        return coverShareURL;
    }

    public void setCoverShareURL(String coverShareURL) {
        this.coverShareURL = coverShareURL;
    }

    public String getCoverSwiftURL() {
        return coverSwiftURL;
    }

    public void setCoverSwiftURL(String coverSwiftURL) {
        this.coverSwiftURL = coverSwiftURL;
    }

    /**
     * Stays 0 unless set; this class computes no speed itself and only keeps the number it is
     * given.
     */
    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getObserverKey() {
        return observerKey;
    }

    public void setObserverKey(String observerKey) {
        this.observerKey = observerKey;
    }

    /**
     * Start and end times are plain longs set independently. Nothing here checks that the end is
     * not before the start, or derives a duration from them.
     */
    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getUploadEndTime() {
        return uploadEndTime;
    }

    public void setUploadEndTime(long uploadEndTime) {
        this.uploadEndTime = uploadEndTime;
    }

    public String getInnerURL() {
        return innerURL;
    }

    public void setInnerURL(String innerURL) {
        this.innerURL = innerURL;
    }

    public String getCoverInnerURL() {
        return coverInnerURL;
    }

    public void setCoverInnerURL(String coverInnerURL) {
        this.coverInnerURL = coverInnerURL;
    }


    /**
     * Prints one "name =value" line per field, with null shown as null, inside "uploadResult ={
     * ... }". coverLocalPath and filePath are not printed, so neither local path appears in this
     * output.
     */
    @Override
    public String toString() {
        String result = "\nfileID =" + fileID ;
        result += "\nshareURL =" + shareURL;
        result += "\nswiftURL =" + swiftURL;
        result += "\ninnerURL =" + innerURL;
        result += "\ncoverfileID =" + coverfileID;
        result += "\ncoverShareURL =" + coverShareURL;
        result += "\ncoverSwiftURL =" + coverSwiftURL;
        result += "\ncoverInnerURL =" + coverInnerURL;
        result += "\nuploadSpeed =" + uploadSpeed ;
        result += "\nobserverKey =" + observerKey;
        result += "\nuploadStartTime =" + uploadStartTime;
        result += "\nuploadEndTime =" + uploadEndTime;

        return  "uploadResult ={" +result+ "\n}";
    }
}
