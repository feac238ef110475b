/*
 * Holds one download item and its status code, and runs the status machine for it. start, pause,
 * resume, finish and endWithError each check the current status under the executor's lock, call a
 * subclass hook, then write the new status to both the executor and the item. The TaskObserver is
 * notified only after the lock is released. Codes used: 4 while starting, 1 after a successful
 * start, 0 or -1 after a pause, 3 after an error, and 2 after resume or finish.
 */
package com.iqiyi.video.download.task;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * 并行管理器的过程任务基类，也是任务状态机的核心所在。
 *
 */
public abstract class BaseTaskExecutor<B extends DownloadItem> {
    private B task;
    /**
     * Volatile so reads outside the lock see the latest value; setStatus also writes it to the
     * item, and updateProgress copies it back when the two differ.
     */
    private volatile int status;
    private TaskObserver<B> listener;

    /**
     * The initial status is read from the item itself; the second constructor supplies it
     * explicitly instead.
     */
    public BaseTaskExecutor(B task) {
        this.task = task;
        this.status = task.getStatus();
    }

    public BaseTaskExecutor(B task, int status) {
        this.task = task;
        this.status = status;
    }

    public B getTask() {
        return task;
    }

    public String getId() {
        return this.task.getId();
    }

    /**
     * Keeps the executor and the item in step, and shares the object lock that each transition
     * holds.
     */
    public synchronized void setStatus(int status) {
        this.status = status;

        task.setStatus(status);
    }

    public synchronized int getStatus() {
        return this.status;
    }

    public void setListener(TaskObserver<B> listener) {
        this.listener = listener;
    }

    // The following are task's workflow logic, executor have to override these virtual functions
    protected abstract boolean onStart();

    protected abstract boolean onPause();

    protected abstract boolean canResume();

    protected abstract boolean canFinish();

    protected abstract boolean handleError(String errorCode, boolean isFatal);

    /*
     * used to start task. only executed in idle or error status, or in the given status.
     */
    public int start(int... status) {
        // The check and the transition run under one lock, so two concurrent start calls cannot
        // both pass the status check; the second sees 1 and returns 3.
        synchronized (this) {
            int oldStatus = getStatus();
            DebugLog.log("XBaseTaskExecutor", getId() + " start task old status:", oldStatus);

            // 任务状态：已启动/正在执行，继续错误
            if (oldStatus == 4 || oldStatus == 1) {
                DebugLog.log("XBaseTaskExecutor", getId() + " start failed,current task status is starting or doing");
                return 3;
            }
            // 任务状态：等待(未开始)，错误
            if (getStatus() == 0 || getStatus() == 3 || (status.length != 0 && getStatus() == status[0])) {
                // 设置任务开始启动中
                this.setStatus(4);
                // While the hook runs the status is 4. If it fails, the old status (0, 3 or the
                // given one) is restored and 2 is returned, so the same start can be tried again.
                if (onStart()) {
                    // 切换为正常
                    setStatus(1);
                } else {
                    // 恢复状态：因为没有成功
                    setStatus(oldStatus);
                    return 2;
                }
            } else {
                DebugLog.log("XBaseTaskExecutor", getId() + " start failed,current task status is illegal:", getStatus());
                // Any other status returns 4; an argument widens the accepted set by one value,
                // e.g. start(2) can restart a task left in status 2 by finish or resume.
                return 4;
            }
        }

        if (listener != null) {
            listener.onStart(getTask());
        }

        DebugLog.log("XBaseTaskExecutor", getId() + " start task success:", getStatus());
        // Return codes: 1 started, 2 onStart failed, 3 already starting or running, 4 status not
        // startable.
        return 1;
    }

    public int pause(int... specificCause) {
        synchronized (this) {
            // A task in error status 3 gets 10, and this is checked before the target argument is
            // validated.
            if (getStatus() == 3) {
                DebugLog.log("XBaseTaskExecutor", getId() + " pause failed,current task is in error status");
                return 10;
            }

            // the given target status may only be 0 or -1
            if (specificCause.length > 0 && specificCause[0] != -1 && specificCause[0] != 0) {
                DebugLog.log("XBaseTaskExecutor", getId() + " pause failed,specific status is illegal:", specificCause[0]);
                return 5;
            }

            // Only a starting (4) or running (1) task can pause. Without a target it lands in 0,
            // so pause() followed by start() works, because start accepts 0.
            if (getStatus() == 1 || getStatus() == 4) {
                // With a target status given, a failed onPause is ignored and the pause is
                // forced.
                if (!onPause() && specificCause.length == 0) {
                    DebugLog.log("XBaseTaskExecutor", getId() + " pause failed,onPause() return illegal status");
                    return 9;
                }
                // pause(-1) leaves status -1, which start accepts only as start(-1).
                if (specificCause.length > 0) {
                    setStatus(specificCause[0]);
                } else {
                    setStatus(0);
                }
            } else {
                DebugLog.log("XBaseTaskExecutor", getId() + " pause failed,current task status is illegal:", getStatus());
                return 4;
            }
        }

        // The observer runs outside the lock, after the new status is already set.
        if (listener != null) {
            listener.onPause(getTask());
        }

        DebugLog.log("XBaseTaskExecutor", getId() + " pause success:", getStatus());
        // Returns: 8 paused, 4 not running, 5 bad target, 9 onPause failed, 10 in error.
        return 8;
    }

    public boolean resume() {
        synchronized (this) {
            // Only status 0 or 1 can resume, and canResume must agree. The result is 2, which
            // start then rejects unless called as start(2).
            if (getStatus() != 0 && getStatus() != 1) {
                return false;
            }

            if (!canResume()) {
                return false;
            }

            setStatus(2);
        }

        if (listener != null) {
            listener.onResume(getTask());
        }
        return true;
    }

    public boolean finish() {
        synchronized (this) {
            // A task that is paused, starting or in error returns false here with nothing changed;
            // canFinish is asked only when the status is 1.
            if (getStatus() != 1) {
                return false;
            }

            if (!canFinish()) {
                return false;
            }

            setStatus(2);
        }

        if (listener != null) {
            listener.onFinish(getTask());
        }

        return true;

    }

    public boolean endWithError(String errorCode, boolean isFatal) {
        synchronized (this) {
            // Errors are accepted only while starting or running, so a task already in status 3
            // returns false.
            if (getStatus() == 1
                    || getStatus() == 4) {
                // handleError decides whether the error applies; when it returns false, the status
                // is left as it was and no observer is called.
                if (handleError(errorCode, isFatal)) {
                    setStatus(3);
                } else {
                    return false;
                }
            } else {
                DebugLog.log("XBaseTaskExecutor", getId() + " end error failed,current task status is illegal:", getStatus());
                return false;
            }
        }

        if (listener != null) {
            listener.onEnd(getTask(), errorCode, isFatal);
        }
        DebugLog.log("XBaseTaskExecutor", getId() + " end error success");
        return true;
    }

    public void updateProgress(long speed) {
        if (listener != null) {
            // Runs only when an observer is set. Any item status that differs from the executor's
            // is overwritten before the progress is reported.
            if (getStatus() != getTask().getStatus()) {
                getTask().setStatus(getStatus());
            }
            listener.onProgress(getTask(), speed);
        }
    }
}
