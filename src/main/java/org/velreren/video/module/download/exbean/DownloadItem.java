/*
 * Contract for one download entry that moves through download states. It supplies identity, source
 * URL and file paths, and carries mutable progress: total size, completed size, speed, error code
 * and status. The status is a plain int, which DownloadState.getByValue can turn into a state by
 * its ordinal. Scheduling priorities come through ScheduleBean, and recoverToDoStatus puts the
 * task back to waiting for download.
 */
package org.velreren.video.module.download.exbean;

/**
 * 下载对象， 具备各种下载状态
 */
public interface DownloadItem extends Cloneable {
    /**
     * 获取文件名
     */
    String getFileName();

    /**
     * 获取临时文件路径
     */
    String getDownloadingPath();

    /**
     * 获取正式文件路径
     */
    String getDownloadPath();

    /**
     * 获取唯一标识
     */
    String getId();

    /**
     * 获取下载地址
     */
    String getDownloadUrl();
    
    /**
     * 设置下载地址
     */
    void setDownloadUrl(String url);
    
    /**
     * 恢复任务为待下载
     */
    boolean recoverToDoStatus();

    /**
     * 获取保存目录
     */
    String getSaveDir();

    /**
     * 获取调度信息
     */
    ScheduleBean getScheduleBean();

    /**
     * 获取文件大小
     */
    long getFileSzie();

    /**
     * 设置文件大小
     */
    void setFileSize(long fileSize);
    /**
     * 获取当前完成大小
     */
    long getCompleteSize();

    /**
     * 设置当前完成大小
     */
    void setCompleteSize(long completeSize);
    
    /**
     * 设置下载速度
     */
    void setSpeed(long speed);

    /**
     * Error code is kept as a string, not as a status value.
     */
    void setErrorCode(String errorCode);

    /**
     * 获取下载状态
     */
    int getStatus();

    /**
     * Status is stored as an int and not checked here against the DownloadState range.
     */
    void setStatus(int status);

    /**
     * Re-declared as public because Cloneable declares no methods and Object.clone is protected.
     */
    Object clone();

    /**
     * 删除标记
     */
    int getNeeddel();
}
