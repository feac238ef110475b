package org.velreren.basecore.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs database jobs one after another on a single worker thread. */
public final class c_2 {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private c_2() {
    }

    public static void a(final a_2 task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                task.a();
            }
        });
    }
}
