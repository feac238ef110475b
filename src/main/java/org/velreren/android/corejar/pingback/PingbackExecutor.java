/*
 * Thread pool with a single worker that all pingback jobs share. getInstance creates it lazily,
 * using double-checked locking on a volatile field. Tasks run one at a time in submission order on
 * a minimum-priority thread. Up to 1000 tasks can wait in the bounded queue; beyond that,
 * ThreadPoolExecutor's default AbortPolicy throws RejectedExecutionException, which JobUtils
 * catches.
 */
package org.velreren.android.corejar.pingback;

import static org.velreren.android.corejar.pingback.PingbackManagerConstants.TAG_PREFIX;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PingbackExecutor extends ThreadPoolExecutor {
    private final static String TAG = TAG_PREFIX + "PingbackExecutor";

    private static final TimeUnit ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Capacity of the waiting queue; when it is full, execute rejects the task.
     */
    private static final int MAXINUM_QUEUE_SIZE = 1000;
    private static final int MAX_POOL_SIZE = 1;
    private static final int CORE_POOL_SIZE = 1;
    private static final int ALIVE_TIME = 30;

    /**
     * Declared volatile so the unlocked first check in getInstance only sees a fully built
     * executor.
     */
    private static volatile PingbackExecutor sInstance;
    private String mExecutorName;

    private static final Object LOCK = new Object();

    static PingbackExecutor getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new PingbackExecutor("PingbackExecutor");
                }
            }
        }
        return sInstance;
    }

    /**
     * Core and maximum size are both 1, so a single worker takes tasks from the FIFO queue.
     */
    private PingbackExecutor(String callerName) {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, ALIVE_TIME, ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>(MAXINUM_QUEUE_SIZE),
                new PingbackExecutorThreadFactory(callerName));
        mExecutorName = callerName;
    }

    @Override
    public void execute(Runnable command) {
        PingbackManagerLog.v(TAG, "Executing task on ", mExecutorName);
        super.execute(command);
    }

    private static class PingbackExecutorThreadFactory implements ThreadFactory {
        /**
         * Numbers threads in creation order, for example PingbackExecutor-0, then
         * PingbackExecutor-1 if that worker dies and is replaced.
         */
        private int mThreadCounter = 0;
        private String mName = "Thread";

        PingbackExecutorThreadFactory(String name) {
            if (!TextUtils.isEmpty(name)) {
                mName = name;
			}
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(null, r, mName + "-" + mThreadCounter);
            mThreadCounter++;
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    }
}
