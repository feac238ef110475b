package org.velreren.basecore.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs database jobs one after another on a single worker thread. */
public final class DbTaskExecutor {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private DbTaskExecutor() {
    }

    public static void execute(final AbstractDbTask task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                task.doInBackground();
            }
        });
    }
}
