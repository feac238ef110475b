package org.velreren.basecore.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on a shared pool of background threads. The name given with a task becomes the
 * name of the thread while it runs.
 */
public class ThreadUtils {
    private static final AtomicInteger sCount = new AtomicInteger();

    private static final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(4,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "ThreadUtils-" + sCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });

    public static void execute(Runnable task) {
        execute(task, null);
    }

    public static void execute(Runnable task, String name) {
        sExecutor.execute(named(task, name));
    }

    public static void runAsync(Runnable task) {
        execute(task, null);
    }

    public static void postTask(Runnable task, String name) {
        execute(task, name);
    }

    public static void executeDelayed(Runnable task, long delayMillis, String name) {
        sExecutor.schedule(named(task, name), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postDelayedTask(Runnable task, long delayMillis, String name) {
        executeDelayed(task, delayMillis, name);
    }

    /**
     * Runs the task once after delayMillis. The priority (a thread priority, clamped to
     * Thread.MIN_PRIORITY..Thread.MAX_PRIORITY) applies while it runs; group and name label it.
     */
    public static void schedule(final Runnable task, final int priority, long delayMillis,
                                String group, String name) {
        final String label = (group == null || group.isEmpty()) ? name : group + "-" + name;
        executeDelayed(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                int old = thread.getPriority();
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                try {
                    task.run();
                } finally {
                    thread.setPriority(old);
                }
            }
        }, delayMillis, label);
    }

    private static Runnable named(final Runnable task, final String name) {
        if (name == null || name.isEmpty()) {
            return task;
        }
        return new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                thread.setName(name);
                try {
                    task.run();
                } finally {
                    thread.setName(old);
                }
            }
        };
    }
}
