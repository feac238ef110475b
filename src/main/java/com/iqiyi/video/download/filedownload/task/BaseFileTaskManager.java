/*
 * Schedules download tasks through two queues: currentTasks holds the beans meant to run and
 * pendingTasks holds those waiting, with each bean moved between them rather than copied. Beans
 * enter pendingTasks through addTaskBeans. isStarted fills currentTasks up to the subclass's
 * isCurrentFull limit using pollNextTask, resolves each bean's executor through the TaskFinder and
 * starts it. Executors report back through taskCallback, which mirrors the item status onto the
 * bean and, on finish or end, calls onTaskFinished to free the slot and promote the next pending
 * bean. Most queue-changing methods are synchronized on the manager, and isWorking plus autoStart
 * decide whether a finished task chains to the next one.
 */
package com.iqiyi.video.download.filedownload.task;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.iqiyi.video.download.task.BaseTaskExecutor;
import com.iqiyi.video.download.task.ParallelTaskBean;
import com.iqiyi.video.download.task.TaskComparator;
import com.iqiyi.video.download.task.TaskObserver;
import com.iqiyi.video.download.finder.TaskFinder;
import com.iqiyi.video.download.finder.TaskStateListener;
import com.iqiyi.video.download.filedownload.helper.DownloadFileHelper;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.module.download.exbean.DownloadItem;

/**
 * manage file task
 *
 */
public class BaseFileTaskManager<B extends DownloadItem> implements FileTaskManager<B> {
    /**
     * Beans taken off the pending queue to run; subclasses compare its size against their cap in
     * isCurrentFull and isCurrentEmpty.
     */
    protected LinkedList<ParallelTaskBean<B>> currentTasks = new LinkedList<>();
    /**
     * Waiting beans; new beans join at the tail, while beans paused or displaced from currentTasks
     * are pushed back to the head.
     */
    protected LinkedList<ParallelTaskBean<B>> pendingTasks = new LinkedList<>();
    /**
     * Sorts pendingTasks by delegating to scheduleComparator on each bean's info; pollNextTask
     * only uses it when scheduleComparator is set.
     */
    protected TaskBeanComparator taskComparator = new TaskBeanComparator();
    /**
     * Copy-on-write, so callbacks can iterate the listeners while setListener adds one from
     * another thread.
     */
    protected CopyOnWriteArrayList<TaskStateListener<B>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Resolves a bean id to its executor; it is dereferenced without a null check, so
     * setTaskFinder must run before any bean needs an executor created.
     */
    protected TaskFinder<B> taskCreator;
    protected TaskComparator scheduleComparator;
    /**
     * Set true when an executor start returns 1; onTaskFinished chains to the next task only while
     * this and autoStart are both true.
     */
    protected volatile boolean isWorking = false;// 是否在工作中,true表示正在工作
    protected volatile boolean autoStart = true;// 是否自动启动下一个任务

    /**
     * 当前任务是否为空
     *
     * @return
     */
    public boolean isCurrentEmpty() {
        // Subclasses replace this with a real size check; with this default, isStarted never
        // returns false for an empty queue.
        return false;
    }

    /**
     * 当前任务是否已满
     *
     * @return
     */
    public boolean isCurrentFull() {
        // With this default, the fill loop in isStarted stops only when pollNextTask finds no
        // status-0 pending bean.
        return false;
    }

    @Override
    public boolean isStopped() {
        // Base default; the subclasses return true only while working with currentTasks at their
        // cap.
        return false;
    }

    /**
     * Scans only currentTasks, and a bean in status 1 or 4 counts as still active. The method is
     * not synchronized; an exception while iterating is logged and the scan then reports true.
     */
    public boolean isAllStopped() {
        try {
            for (ParallelTaskBean<B> bean : currentTasks) {
                if (bean.getStatus() == 1
                        || bean.getStatus() == 4) {
                    DebugLog.log("BaseFileTaskManager", bean.getId(), " task is doing or starting");
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        return true;
    }

    /**
     * Clears isWorking only when no current bean is in status 1 or 4, and tells the caller which
     * way it went.
     */
    private boolean stopIfAllStopped() {
        if (isAllStopped()) {
            isWorking = false;
            DebugLog.log("BaseFileTaskManager", "set stop if all stop,mIsWorking is false");
            return true;
        }
        return false;
    }

    /**
     * An empty string for a null bean lets callers compare ids without their own null check.
     */
    public String getTaskId(ParallelTaskBean<B> bean) {
        return bean == null ? "" : bean.getId();
    }

    /**
     * Despite the name, this only looks a bean up by id, first in currentTasks and then in
     * pendingTasks, and removes nothing. It returns null for an empty id, for no match, or when
     * iteration throws, for example a ConcurrentModificationException from a concurrent queue
     * change.
     */
    public ParallelTaskBean<B> deleteFileByPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        ParallelTaskBean<B> tempBean = null;
        try {
            for (ParallelTaskBean<B> bean : currentTasks) {
                if (filePath.equals(getTaskId(bean))) {
                    tempBean = bean;
                    return tempBean;
                }
            }
            for (ParallelTaskBean<B> bean : pendingTasks) {
                if (filePath.equals(getTaskId(bean))) {
                    tempBean = bean;
                    return tempBean;
                }
            }
        } catch (ConcurrentModificationException cme) {
            ExceptionUtils.printStackTrace(cme);
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

        return null;
    }

    /**
     * Appends each non-null bean to pendingTasks after binding it to this manager; a bean whose id
     * already exists in either queue is skipped, so ids stay unique across both queues. Nothing is
     * started here; isStarted or startTask does that.
     */
    @Override
    public synchronized void addTaskBeans(List<ParallelTaskBean<B>> taskBeans) {
        if (taskBeans == null || taskBeans.size() == 0) {
            return;
        }
        for (ParallelTaskBean<B> bean : taskBeans) {
            if (bean == null) {
                continue;
            }
            // The match is by id, not identity, so a fresh bean carrying a known id counts as a
            // duplicate.
            ParallelTaskBean<B> existParallelTaskBean = deleteFileByPath(getTaskId(bean));
            if (existParallelTaskBean != null) {
                DebugLog.d("BaseFileTaskManager", "add tasks duplicated, task id:", getTaskId(bean));
                continue;
            }
            DebugLog.d("BaseFileTaskManager", "add tasks success, task id:", getTaskId(bean));
            bean.setManager(this);
            pendingTasks.offer(bean);
        }
    }

    /**
     * Drops each given bean from whichever queue holds it, matched with equals, after calling
     * resume on its executor, and then may refill the running slots through isStarted.
     */
    public synchronized void removeTaskBeans(List<ParallelTaskBean<B>> taskBeans) {
        if (taskBeans == null || taskBeans.size() == 0) {
            DebugLog.log("BaseFileTaskManager", "remove tasks,task list size is 0");
            return;
        }
        for (ParallelTaskBean<B> bean : taskBeans) {
            if (bean == null) {
                continue;
            }
            if (bean.executor != null) {
                bean.executor.resume();
            }
            // Membership in currentTasks decides which queue to remove from; a bean found in
            // neither queue is left unchanged by LinkedList.remove.
            if (currentTasks.lastIndexOf(bean) > -1) {
                currentTasks.remove(bean);
            } else {
                pendingTasks.remove(bean);
            }
        }

        // If current beans remain and the cap is still reached, no slot was freed, so nothing new
        // is started.
        if (currentTasks != null && currentTasks.size() != 0 && isCurrentFull()) {
            DebugLog.log("BaseFileTaskManager", "remove tasks,do not enable auto start task");
            return;
        }
        DebugLog.d("BaseFileTaskManager", "removeTasks>>currentExecuted has been removed");
        if (autoStart) {
            DebugLog.d("BaseFileTaskManager", "remove tasks,contains current excuted task and mAuto is true");
            // isStarted fills freed slots and starts them; when it returns false, isWorking is
            // cleared and every listener gets onStart.
            if (!isStarted()) {
                isWorking = false;
                for (TaskStateListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
                DebugLog.d("BaseFileTaskManager", "remove tasks,contains current excuted task and auto next task fail");
                return;
            }
            DebugLog.d("BaseFileTaskManager", "remove tasks,contains current excuted task and auto next task success");
        }
    }

    /**
     * Maps each id to its bean through the lookup, skipping unknown ids, and hands all found beans
     * to removeTaskBeans in one call so the refill runs once.
     */
    @Override
    public synchronized void removeTasks(List<String> bannedShowIds) {
        if (bannedShowIds == null || bannedShowIds.size() == 0) {
            return;
        }
        List<ParallelTaskBean<B>> taskBeans = new ArrayList<>();
        for (String delId : bannedShowIds) {
            ParallelTaskBean<B> taskBean = this.deleteFileByPath(delId);
            if (taskBean != null) {
                taskBeans.add(taskBean);
            }
        }

        // Returns before the refill step when none of the ids matched a queued bean.
        if (taskBeans == null || taskBeans.isEmpty()) {
            return;
        }
        this.removeTaskBeans(taskBeans);
    }

    /**
     * Despite the name, this is the scheduler: it moves pending beans into currentTasks until
     * isCurrentFull or no status-0 bean remains, then makes sure each current bean has an executor
     * and starts those not already in status 4 or 1. It returns false when currentTasks is empty,
     * when no executor can be found for a current bean, or when the storage check fails; beans
     * handled before that point keep the start they already got.
     */
    @Override
    public synchronized boolean isStarted() {
        DebugLog.log("BaseFileTaskManager", "start task,current excuted task num:", currentTasks.size());
        // Example: with a cap of 4, two current beans and three pending beans in status 0, two are
        // polled, currentTasks grows to 4 and the third stays pending.
        while (!isCurrentFull()) {
            ParallelTaskBean<B> bean = pollNextTask(null);
            if (bean == null) {
                break;
            }
            DebugLog.log("BaseFileTaskManager", "start task,find next task:", bean.getId(), " status:", bean.getStatus());
            currentTasks.offer(bean);
        }

        if (isCurrentEmpty()) {
            return false;
        }

        for (ParallelTaskBean<B> bean : currentTasks) {
            if (bean.executor == null) {
                // Executors are created lazily and wired to taskCallback, so their progress and
                // end events feed back into this manager.
                BaseTaskExecutor<B> executor = taskCreator.findTask(bean.getId());
                if (executor != null) {
                    bean.executor = executor;
                    bean.executor.setListener(taskCallback);
                }
            }
            if (bean.executor == null) {
                DebugLog.log("BaseFileTaskManager", "start task, mDownloadTask create failed");
                return false;
            }
            // isStorageUnavailable also notifies listeners through onTaskFinished before this
            // early return.
            if (isStorageUnavailable(bean.executor.getTask())) {
                DebugLog.d("BaseFileTaskManager", "start task,sdcard is full");
                return false;
            }
            // Executors already in status 4 or 1 are skipped, so calling this again does not
            // restart them.
            if (bean.executor.getStatus() == 4 || bean.executor.getStatus() == 1) {
                DebugLog.log("BaseFileTaskManager", bean.getId(), " is doing or starting,continue downlaoding");
                continue;
            }
            // A result of 1 marks the manager as working; any other result still sets the bean's
            // status to 1 and leaves it in currentTasks.
            int status = bean.executor.start();
            if (1 == status) {
                DebugLog.log("BaseFileTaskManager", "start task success, task id:", bean.getId());
                isWorking = true;
            } else {
                bean.setStatus(1);
                DebugLog.log("BaseFileTaskManager", "start task failed,task id:", bean.getId());
            }
        }

        return true;
    }

    /**
     * Starts one task by id, out of the queue's priority order. It returns false when the id is
     * unknown, no executor can be found, storage fails the check, or start(-1) does not return 1.
     * On success the bean gets status 1 and, if not already current, is moved into currentTasks.
     */
    @Override
    public synchronized boolean startTask(String id) {
        ParallelTaskBean<B> bean = this.deleteFileByPath(id);
        if (bean == null) {
            return false;
        }
        if (bean.executor == null) {
            BaseTaskExecutor<B> executor = taskCreator.findTask(bean.getId());
            if (executor != null) {
                bean.executor = executor;
                bean.executor.setListener(taskCallback);
            }
        }
        if (bean.executor == null) {
            DebugLog.log("BaseFileTaskManager", "start task id,mDownloadTask is null");
            return false;
        }
        if (isStorageUnavailable(bean.executor.getTask())) {
            DebugLog.d("BaseFileTaskManager", "start task id,sdcard is full");
            return false;
        }
        if (bean.executor == null) {
            DebugLog.log("BaseFileTaskManager", "start task id,check before start,mDownloadTask is null");
            return false;
        }
        int status = bean.executor.start(-1);
        if (1 != status) {
            DebugLog.log("BaseFileTaskManager", "start task id,task fail:", bean.getId());
            return false;
        }

        bean.setStatus(1);
        DebugLog.log("BaseFileTaskManager", "start task id,task success:", bean.getId());
        if (currentTasks.contains(bean)) {
            isWorking = true;
            return true;
        }

        // Example: with a cap of 4 and beans A, B, C, D running, starting E pauses D, pushes it to
        // the head of pendingTasks, and currentTasks becomes A, B, C, E.
        if (isCurrentFull()) {
            ParallelTaskBean<B> removeBean = currentTasks.getLast();
            if (removeBean != null && removeBean.executor != null) {
                removeBean.executor.pause();
            }
            currentTasks.remove(removeBean);
            pendingTasks.addFirst(removeBean);
        }

        pendingTasks.remove(bean);// 去掉此任务
        currentTasks.offer(bean);
        isWorking = true;
        return true;
    }

    /**
     * Despite the name, this pauses every current bean's executor and moves all current beans to
     * the front of pendingTasks, leaving isWorking unchanged. It returns false when no bean was
     * current.
     */
    @Override
    public synchronized boolean hasTasks() {
        if (isCurrentEmpty()) {
            DebugLog.log("BaseFileTaskManager", "pause all tasks,parallel is empty");
            return false;
        }
        List<ParallelTaskBean<B>> stopTaskList = new ArrayList<>();
        for (ParallelTaskBean<B> bean : currentTasks) {
            if (bean.executor != null) {
                bean.executor.pause();
            }
            stopTaskList.add(bean);
        }
        if (stopTaskList.size() == 0) {
            DebugLog.log("BaseFileTaskManager", "pause task failed, stop task list is 0");
            return false;
        }
        currentTasks.removeAll(stopTaskList);
        // Inserting at index 0 keeps the paused beans in their old order, ahead of the beans that
        // were already waiting.
        pendingTasks.addAll(0, stopTaskList);
        DebugLog.log("BaseFileTaskManager", "pause task success");
        return true;
    }

    /**
     * Only filter type 1 does anything: each current bean whose info disallows mobile download is
     * paused, set to status -1 and moved to the head of pendingTasks. Beans with null info never
     * match. It returns false when no current bean matched, and in that case pending beans are
     * left untouched.
     */
    @Override
    public synchronized boolean stopTasksByFilter(int taskPauseType) {
        if (isCurrentEmpty()) {
            DebugLog.log("BaseFileTaskManager", "stop task by filter failed,parallel is empty");
            return false;
        }
        List<ParallelTaskBean<B>> stopTaskList = new ArrayList<>();
        try {
            for (ParallelTaskBean<B> bean : currentTasks) {
                if (taskPauseType == 1 && bean.getInfo() != null
                        && bean.getInfo().allowDownloadInMobile == false) {
                    if (bean.executor != null) {
                        bean.executor.pause(-1);
                    }
                    DebugLog.log("BaseFileTaskManager", "stop current task by filter success:", bean.getId());
                    bean.setStatus(-1);
                    stopTaskList.add(bean);
                }
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
        if (stopTaskList.size() == 0) {
            DebugLog.log("BaseFileTaskManager", "stop task,stop task list is 0");
            return false;
        }
        currentTasks.removeAll(stopTaskList);
        pendingTasks.addAll(0, stopTaskList);

        try {
            if (DebugLog.isDebug()) {
                for (ParallelTaskBean<B> bean : pendingTasks) {
                    DebugLog.log("BaseFileTaskManager", "before stop task by filter:", bean.getId(), "--status:", bean.getStatus());
                }
            }
            // Matching pending beans are set to status -1 so pollNextTask skips them; the list is
            // rebuilt in the same order, and only the status flags change.
            List<ParallelTaskBean<B>> tempBeans = new ArrayList<>();
            for (ParallelTaskBean<B> bean : pendingTasks) {
                if (taskPauseType == 1 && bean.getInfo() != null
                        && bean.getInfo().allowDownloadInMobile == false) {
                    DebugLog.log("BaseFileTaskManager", "stop tobe task by filter success:", bean.getId());
                    bean.setStatus(-1);
                }
                tempBeans.add(bean);
            }
            pendingTasks.clear();
            pendingTasks.addAll(tempBeans);
            if (DebugLog.isDebug()) {
                for (ParallelTaskBean<B> bean : pendingTasks) {
                    DebugLog.log("BaseFileTaskManager", "print task by filter:", bean.getId(), "--status:", bean.getStatus());
                }
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

        // isWorking drops to false only if no remaining current bean is in status 1 or 4; the
        // result is not used here.
        stopIfAllStopped();

        DebugLog.log("BaseFileTaskManager", "stop task all task success");


        return true;
    }

    /**
     * Pauses a single running task by id. It returns false for unknown ids, for beans that are
     * only pending, and when pause(-1) returns anything but 8 or 10. On success the bean gets
     * status -1 and goes to the head of pendingTasks. With autoStart on, isStarted refills the
     * slot, and isWorking is cleared if that returns false.
     */
    @Override
    public synchronized boolean pauseTask(String fileID) {
        ParallelTaskBean<B> bean = this.deleteFileByPath(fileID);
        if (bean == null) {
            DebugLog.log("BaseFileTaskManager", "stop task id, task is null");
            return false;
        }
        if (currentTasks.lastIndexOf(bean) == -1) {
            DebugLog.log("BaseFileTaskManager", "stop task id, current excuted task do not contains current task");
            return false;
        }

        int status = bean.executor.pause(-1);
        if (status != 8 && status != 10) {
            DebugLog.log("BaseFileTaskManager", "stop task id,stop fail:", bean.getId());
            return false;
        }

        DebugLog.log("BaseFileTaskManager", "stop task id success:", bean.getId());
        bean.setStatus(-1);

        currentTasks.remove(bean);
        pendingTasks.addFirst(bean);

        if (autoStart && !isStarted())
            isWorking = false;

        return true;
    }

    /**
     * Pauses every current executor, then empties both queues, so pending beans are dropped rather
     * than kept and id lookups no longer find them until they are added again. Listeners get
     * onStart afterwards.
     */
    @Override
    public synchronized void pauseAll() {
        isWorking = false;

        for (ParallelTaskBean<B> bean : currentTasks) {
            if (bean.executor != null) {
                bean.executor.pause();
            }
        }
        currentTasks.clear();
        pendingTasks.clear();

        for (TaskStateListener<B> listener : listeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void setAutoRun(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Removes and returns the first pending bean in status 0 after an optional sort, or null when
     * none qualifies or an exception occurs; the parameter is not read. Example: pending [A(-1),
     * B(0), C(0)] with no comparator returns B and leaves [A, C].
     */
    protected ParallelTaskBean<B> pollNextTask(ParallelTaskBean<B> oldTaskBean) {
        if (pendingTasks.size() == 0) {
            return null;
        }
        DebugLog.log("BaseFileTaskManager", "***find next task begin***");
        try {
            ParallelTaskBean<B> targetBean = null;
            // Without a schedule comparator, queue order alone decides; Collections.sort is
            // stable, so beans the comparator rates equal also keep their queue order.
            if (scheduleComparator != null)
                Collections.sort(pendingTasks, taskComparator);
            DebugLog.log("BaseFileTaskManager", "*** mTobeExecuted start***");
            for (ParallelTaskBean<B> bean : pendingTasks) {
                if (bean.getInfo() != null) {
                    DebugLog.log("BaseFileTaskManager",
                            "find next task,mTobeExecuted:", bean.getId(),
                            " status:", bean.getStatus(), " scheduleBean:", bean.getInfo().toString());
                } else {
                    DebugLog.log("BaseFileTaskManager",
                            "find next task,mTobeExecuted:", bean.getId(),
                            " status:", bean.getStatus());
                }
            }
            DebugLog.log("BaseFileTaskManager", "***list mTobeExecuted end***");
            for (ParallelTaskBean<B> bean : pendingTasks) {
                // 找最先加入的状态为待执行的任务
                if (bean.getStatus() == 0) {
                    targetBean = bean;
                    DebugLog.log("BaseFileTaskManager", "find next task, target:", bean.getId(), " status:", bean.getStatus());
                    break;
                }
                DebugLog.log("BaseFileTaskManager", "find next task, skip:", bean.getId(), " status:", bean.getStatus());
            }

            if (targetBean != null) {// 先从待执行队列里删除
                pendingTasks.remove(targetBean);
            } else {
                DebugLog.log("BaseFileTaskManager", "cannot find next task");
            }
            DebugLog.log("BaseFileTaskManager", "***find next task end***");

            return targetBean;
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }

        return null;
    }

    /**
     * Runs after an executor finishes or ends. For a bean no longer current, it only adjusts
     * pending membership: the bean is added once if closeSource is set and its status is 0, and
     * removed otherwise. For a current bean not in status 1, it frees the slot, promotes the next
     * status-0 pending bean, and then either starts that bean or notifies listeners.
     */
    public synchronized void onTaskFinished(ParallelTaskBean<B> bean, boolean closeSource) {
        if (bean == null) {
            DebugLog.log("BaseFileTaskManager", "notify task finished, task is null");
            return;
        }
        if (currentTasks.lastIndexOf(bean) == -1) {
            DebugLog.log("BaseFileTaskManager", "notify task finished, current excuted task not contains current task:", bean.getId());
            if (closeSource && bean.getStatus() == 0) {
                if (pendingTasks.lastIndexOf(bean) == -1) {
                    pendingTasks.offer(bean);
                }
            } else {
                pendingTasks.remove(bean);
            }
            return;
        }
        // A current bean still in status 1 is left in place, and the event is ignored.
        if (bean.getStatus() == 1) {
            DebugLog.log("BaseFileTaskManager", "notify task finished, ", bean.getId(), " task status is illegal:", bean.getStatus());
            return;
        }
        currentTasks.remove(bean);
        // Only one replacement is promoted per finished bean, even when the cap would allow more.
        ParallelTaskBean<B> newTask = pollNextTask(bean);

        if (newTask != null)
            currentTasks.offer(newTask);

        // The lastIndexOf check keeps a requeued bean from appearing twice in pendingTasks; a bean
        // in status 2 is never requeued.
        if (closeSource && bean.getStatus() != 2 && pendingTasks.lastIndexOf(bean) == -1) {
            DebugLog.log("BaseFileTaskManager", "notify task finished, addback to mTobeExecuted:", bean.getId());
            pendingTasks.offer(bean);
        }

        DebugLog.log("BaseFileTaskManager", "notify task finished,mIsWorking:", isWorking, " mAuto:", autoStart);
        // The promoted bean is started only while the manager is working with autoStart on;
        // otherwise it waits in currentTasks until isStarted or startTask runs.
        if (isWorking && autoStart) {
            if (newTask != null) {
                if (newTask.executor == null) {
                    BaseTaskExecutor<B> executor = taskCreator.findTask(newTask.getId());
                    if (executor != null) {
                        newTask.executor = executor;
                        newTask.executor.setListener(taskCallback);
                    }
                }
                if (newTask.executor != null) {
                    int status = newTask.executor.start();
                    if (1 == status) {
                        DebugLog.log("BaseFileTaskManager", "notify task finished,start success:", newTask.getId());
                    } else {
                        DebugLog.log("BaseFileTaskManager", "notify task finished,start fail:", newTask.getId(), " status:", status);
                    }
                }
            } else {
                if (isCurrentEmpty() && pendingTasks.size() == 0) {
                    isWorking = false;
                    DebugLog.log("BaseFileTaskManager", "notify task finished, mTobeExcuted is empty, callback onFinishAll");
                    for (TaskStateListener<B> listener : listeners) {
                        listener.onPause();
                    }
                }
            }
        } else {
            DebugLog.log("BaseFileTaskManager", "notify task finished, mIsWorking or mAuto is illegal");
            // When chaining is off, listeners get onStart only if no current bean remains in
            // status 1 or 4.
            if (isAllStopped()) {
                DebugLog.log("BaseFileTaskManager", "notify task finished, all task stoped");
                for (TaskStateListener<B> listener : listeners) {
                    listener.onStart();
                }
            }
        }
    }

    /**
     * 重新开始所有的任务(失败的和暂停的都重新开始)
     * 和下载流程无关 直接改变状态
     *
     * @return
     */
    @Override
    public synchronized boolean isCompleted() {
        // Returns false when both queues are empty. Otherwise every queued bean whose status is
        // neither 2 nor 1 is reset to 0, which makes it eligible for pollNextTask, and every
        // attached executor is set to 0 whatever the bean's status. Nothing is started here;
        // listeners only get onResume.
        if (currentTasks.size() == 0 && pendingTasks.size() == 0) {
            DebugLog.d("BaseFileTaskManager", "start all task,mCurrentExecuted and mTobeaExcuted is empty");
            return false;
        }

        for (ParallelTaskBean<B> bean : currentTasks) {
            if (bean.getStatus() != 2
                    && bean.getStatus() != 1) {
                bean.setStatus(0);
            }
            if (bean.executor != null) {
                bean.executor.setStatus(0);
            }
        }

        for (ParallelTaskBean<B> bean : pendingTasks) {
            if (bean.getStatus() != 2
                    && bean.getStatus() != 1) {
                bean.setStatus(0);
            }
            if (bean.executor != null) {
                bean.executor.setStatus(0);
            }
        }

        for (TaskStateListener<B> listener : listeners) {
            if (listener != null) {
                listener.onResume();
            }
        }

        DebugLog.d("BaseFileTaskManager", "start all task success");
        return true;
    }

    /**
     * Returns the first non-null bean in currentTasks in queue order, or null when there is none.
     */
    @Override
    public synchronized ParallelTaskBean<B> getCurrentTask() {
        if (!currentTasks.isEmpty()){
            for (ParallelTaskBean<B> bean: currentTasks){
                if (bean!=null){
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Raw Comparator used to sort pendingTasks; it ranks beans by their info through
     * scheduleComparator and treats all beans as equal when none is set.
     */
    private class TaskBeanComparator implements Comparator {

        @Override
        public int compare(Object input, Object input2) {
            // The casts are unchecked; pendingTasks holds only ParallelTaskBean instances.
            return compareTasks((ParallelTaskBean) input, (ParallelTaskBean) input2);
        }

        public int compareTasks(ParallelTaskBean<B> task1, ParallelTaskBean<B> task2) {
            if (scheduleComparator != null)
                return scheduleComparator.compare(task1.getInfo(), task2.getInfo());
            return 0;
        }
    }

    /**
     * Observer attached to each executor when the executor is created. Each event looks up the
     * bean by the item's id, copies the item's status onto it and forwards the event to listeners
     * under the listener method names shown. onFinish and onEnd then run onTaskFinished to rotate
     * the queues. Events for ids found in neither queue still reach listeners but leave the queues
     * alone.
     */
    protected TaskObserver<B> taskCallback = new TaskObserver<B>() {

        @Override
        public void onStart(B download) {
            ParallelTaskBean<B> bean = deleteFileByPath(download.getId());
            if (bean != null)
                bean.setStatus(download.getStatus());
            for (TaskStateListener<B> listener : listeners) {
                listener.onTaskAdded(download);
            }
        }

        @Override
        public void onPause(B download) {
            ParallelTaskBean<B> bean = deleteFileByPath(download.getId());
            if (bean != null)
                bean.setStatus(download.getStatus());
            for (TaskStateListener<B> listener : listeners) {
                listener.onTaskPaused(download);
            }
        }

        @Override
        public void onResume(B download) {

        }

        @Override
        public void onProgress(B download, long onceDownloadSize) {
            ParallelTaskBean<B> bean = deleteFileByPath(download.getId());
            if (bean != null)
                bean.setStatus(download.getStatus());
            // When storage becomes unavailable during a download, hasTasks pauses all current
            // tasks and moves them to pending, and listeners receive onTaskFinished instead of a
            // progress update.
            if (!DownloadFileHelper.isStorageUnavailable(download)) {
                for (TaskStateListener<B> listener : listeners) {
                    if (listener != null)
                        listener.onProgress(download, onceDownloadSize);
                }
            } else {
                hasTasks();
                for (TaskStateListener<B> listener : listeners) {
                    if (listener != null) {
                        listener.onTaskFinished(download);
                    }
                }
            }
        }

        @Override
        public void onFinish(B download) {
            ParallelTaskBean<B> bean = deleteFileByPath(download.getId());
            if (bean != null) {
                // Status 2 is forced here instead of copying the item's status; isCompleted and
                // onTaskFinished exclude status 2 from reset and requeue.
                bean.setStatus(2);
            }
            for (TaskStateListener<B> listener : listeners) {
                listener.onTaskResumed(download);
            }

            if (bean != null)
                onTaskFinished(bean, false);
        }

        @Override
        public void onEnd(B download, String error, boolean closeSource) {
            ParallelTaskBean<B> bean = deleteFileByPath(download.getId());
            if (bean != null)
                bean.setStatus(download.getStatus());
            for (TaskStateListener<B> listener : listeners) {
                listener.onError(download, error);
            }

            if (bean != null)
                onTaskFinished(bean, closeSource);
        }
    };

    @Override
    public synchronized void setTaskFinder(TaskFinder<B> taskFinder) {
        this.taskCreator = taskFinder;
    }

    /**
     * Takes effect on the next pollNextTask; passing null turns sorting off.
     */
    @Override
    public void setComparator(TaskComparator<B> comparator) {
        this.scheduleComparator = comparator;
    }

    /**
     * CopyOnWriteArrayList.add keeps duplicates, so adding the same listener twice delivers each
     * event to it twice.
     */
    @Override
    public void setListener(TaskStateListener<B> listener) {
        listeners.add(listener);
    }

    // 检测sdcard是否可用
    protected boolean isStorageUnavailable(B download) {
        // A null item passes the check. When the helper reports storage as unavailable, listeners
        // get onTaskFinished before true is returned.
        if (download != null && DownloadFileHelper.isStorageUnavailable(download)) {
            for (TaskStateListener<B> listener : listeners) {
                if (listener != null) {
                    listener.onTaskFinished(download);
                }
            }
            return true;
        }
        return false;
    }
}
