/*
 * Base for one unit of database work with a one-shot completion callback. Subclasses implement
 * doWork and set what and payload; execute runs the work, and finish or cancel reports it to the
 * callback.
 */
package com.iqiyi.video.download.recom.db.queue;

public abstract class DbTask {
    protected int what;
    protected Object payload;

    protected abstract void doWork();

    private TaskCallback callback;


    public interface TaskCallback {
        void onComplete(int what, Object payload);
    }


    public void execute() {
        doWork();
    }

    /**
     * Synchronized, and the callback is cleared, so only the first of finish or cancel reaches it;
     * later calls find it null and do nothing.
     */
    public synchronized void finish() {
        if (callback != null) {
            callback.onComplete(what, payload);
            callback = null;
        }
    }

    public synchronized void cancel() {
        if (callback != null) {
            // Cancellation reports what = -1 and a null payload.
            callback.onComplete(-1, null);
            callback = null;
        }
    }
}
