package org.velreren.basecore.db;

/** A database job run off the calling thread by DbTaskExecutor.execute; doInBackground() does the work. */
public abstract class AbstractDbTask {
    protected final Object tag;

    public AbstractDbTask(Object tag) {
        this.tag = tag;
    }

    protected abstract void doInBackground();
}
