/*
 * Builds one DbThread when constructed and starts it on demand, logging failures rather than
 * throwing them.
 */
package com.iqiyi.video.download.recom.db.queue;

import org.velreren.basecore.utils.ExceptionUtils;

public class DbThreadStarter {
    private DbThread thread;

    public DbThreadStarter() {
        try {
            thread = new DbThread();
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            thread = null;
        }
    }

    /**
     * A second call makes Thread.start throw IllegalThreadStateException, which is caught and
     * logged here; if construction failed, this does nothing.
     */
    public void start() {
        try {
            if (thread != null) {
                thread.start();
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
        }
    }
}
