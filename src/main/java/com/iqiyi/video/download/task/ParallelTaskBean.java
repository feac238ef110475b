/*
 * Pairs a task id with its own status code, the executor that runs it, its ScheduleBean data and
 * the DownloadManager it belongs to; DownloadManager.addTaskBeans takes lists of these.
 */
package com.iqiyi.video.download.task;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.DownloadItem;
import org.velreren.video.module.download.exbean.ScheduleBean;

import com.iqiyi.video.download.manager.DownloadManager;

public class ParallelTaskBean<B extends DownloadItem> {

    /**
     * 并发任务组件Id，用于标识是哪个任务对象
     */
    private String id;

    private DownloadManager<B> manager;

    /**
     * 用于记录任务状态
     */
    private            int                status;
    /**
     * Public, so callers assign the executor directly. Its status is separate from this bean's
     * status, which setStatus changes without touching the executor.
     */
    public             BaseTaskExecutor<B> executor;
    private ScheduleBean info;


    public ParallelTaskBean(String id, int status) {
        this.status = status;
        this.id = id;
        DebugLog.log("ParalleTaskManager-XBean", id, ">> init status = ", status);
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInfo(ScheduleBean info) {
        this.info = info;
    }

    public ScheduleBean getInfo() {
        return info;
    }

    public void setManager(DownloadManager<B> manager) {
        this.manager = manager;
    }
}
