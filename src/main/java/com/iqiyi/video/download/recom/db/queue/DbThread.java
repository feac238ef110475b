/*
 * Runs queued DbTasks one at a time on a background thread named download_database and reports
 * each completion on the main thread. The loop blocks on the taskQueue monitor while the queue is
 * empty, and wakes only when another thread notifies that monitor or interrupts this thread. After
 * each task, a static Handler bound to the main Looper calls finish on it, so callbacks sent
 * through it run on the main thread.
 */
package com.iqiyi.video.download.recom.db.queue;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

import org.velreren.basecore.utils.ExceptionUtils;

public class DbThread extends Thread {
    private Queue<DbTask> taskQueue;
    private boolean quit;
    @SuppressLint("HandlerLeak")
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DbTask task = (DbTask) msg.obj;
                    task.finish();
                    break;
                case 2:
                    DbTask task2 = (DbTask) msg.obj;
                    task2.cancel();
                    break;
            }
        }
    };

    public DbThread() {
        super("download_database");
        taskQueue = new LinkedList<DbTask>();
        quit = false;
    }

    @Override
    public void run() {
        try {
            while (!quit) {
                DbTask task;
                synchronized (taskQueue) {
                    if (taskQueue.isEmpty()) {
                        taskQueue.wait();
                        // continue rechecks quit before the queue, so a wake-up with the queue
                        // still empty just waits again.
                        continue;
                    }
                    task = taskQueue.poll();
                }
                try {
                    // A RuntimeException from the task is logged, and the task is still finished
                    // below, so its callback fires either way.
                    task.execute();
                } catch (RuntimeException e) {
                    ExceptionUtils.printStackTrace(e);
                }
                // Dropping a pending cancel for this task stops a cancel from reaching the
                // callback ahead of this finish, since DbTask delivers whichever message comes
                // first.
                mainHandler.removeMessages(2, task);
                mainHandler.obtainMessage(1, task).sendToTarget();
            }
        } catch (InterruptedException e) {
            // Interruption ends the loop, and the interrupt flag is set again for any code that
            // checks it.
            ExceptionUtils.printStackTrace(e);
            Thread.currentThread().interrupt();
        }
    }

}
