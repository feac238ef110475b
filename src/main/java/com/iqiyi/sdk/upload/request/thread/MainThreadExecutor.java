/*
 * Posts runnables to the main thread's Looper through one Handler, so callbacks such as upload
 * listeners run on the UI thread whatever thread posts them.
 */
package com.iqiyi.sdk.upload.request.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 执行主线程的调度
 *
 */
public class MainThreadExecutor {

    private Handler handler;

    private MainThreadExecutor() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void post(final Runnable runnable) {
        handler.post(runnable);
    }

    private static class SingletonHolder {
        private static final MainThreadExecutor instance = new MainThreadExecutor();
    }

    public static MainThreadExecutor getInstance() {
        return SingletonHolder.instance;
    }
}
