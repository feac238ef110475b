/*
 * Download lifecycle states, mapped to and from ints by ordinal position.
 */
package org.velreren.video.module.download.exbean;

/**
 * 下载状态
 */
public enum DownloadState {
    DEFAULT,//未下载
    DOWNLOADING,//下载中
    FINISHED,//下载完成
    WAITING,//等待下载
    FAILED,//下载失败
    PAUSING,//暂停中
    STARTING;//开始中

    /**
     * Scans the states comparing ordinals, so 0 gives DEFAULT and 6 gives STARTING. Any value
     * outside 0..6, such as 7 or -1, returns null.
     */
    public static DownloadState getByValue(int value) {
        for (DownloadState dowState : values()) {
            if (dowState.ordinal() == value) {
                return dowState;
            }
        }
        return null;
    }

}
