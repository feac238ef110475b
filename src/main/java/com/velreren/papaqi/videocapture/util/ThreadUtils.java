/*
 * Runs tasks on one process-wide worker thread, one at a time in submission order, so a long task
 * delays every later one.
 */
package com.velreren.papaqi.videocapture.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程的工具类
 */
public class ThreadUtils {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static void runInBackground(Runnable runnable){
        executor.execute(runnable);
    }
}
