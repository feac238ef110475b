package com.iqiyi.x_imsdk.core;

import android.content.Context;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The application context of the IM client, and the locks that keep message handling and the
 * switch of the user's database apart.
 */
public class AppContext {

    private static Context context;
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock databaseLock = new ReentrantReadWriteLock();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static ReentrantReadWriteLock getLock() {
        return lock;
    }

    public static ReentrantReadWriteLock getDatabaseLock() {
        return databaseLock;
    }
}
