/*
 * Process-wide thread pool for background work, created once by the holder class on the first
 * getInstance call. The pool keeps three core threads alive and lets extra idle threads end after
 * 120 seconds. Because the work queue is unbounded, tasks beyond the three core threads wait in
 * the queue instead of starting new threads.
 */
package com.iqiyi.sdk.upload.request.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 子线程后台任务，设置3-8个线程
 */
public class BackgroundExecutor {
    private ThreadPoolExecutor executor;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    private BackgroundExecutor() {
        executor = new ThreadPoolExecutor(
                3, // corePoolSize
                8,// maximumPoolSize
                120, // keepAliveTime
                TIME_UNIT, // keepAliveTime TimeUnit
                workQueue // work queue
        );
    }

    public static BackgroundExecutor getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final BackgroundExecutor instance = new BackgroundExecutor();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
