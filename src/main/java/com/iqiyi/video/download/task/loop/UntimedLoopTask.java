/*
 * Runs the same polling cycle as the timed variant but with no time limit. After a valid fetch it
 * waits between isDone checks until the item is done or stop is called, then reports onDone or
 * onCancel. An invalid item gets onInvalid, or onCancel if the task was already stopped.
 */
package com.iqiyi.video.download.task.loop;

import org.velreren.basecore.utils.ExceptionUtils;

public abstract class UntimedLoopTask<T> implements PollableTask<T> {

    private volatile boolean running;

    protected UntimedLoopTask() {
        running = true;
    }

    /**
     * Fixed at -1, and passed to computeDelay where the timed variant passes elapsed time.
     */
    public long getTimeout() {
        return -1;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    @Override
    public final void run() {
        T t = fetchNext();
        if (isValid(t)) {
            while (running && !isDone(t) && running) {
                try {
                    long delay = Math.max(computeDelay(getTimeout()), 0);
                    long elapsedNow = delay / 100;
                    // Sleeping in 100 ms steps lets stop end a wait early. A delay under 100 ms
                    // means no sleep before the next isDone check.
                    for (int i = 0; running && i < elapsedNow; i++) {
                        Thread.sleep(100L);
                    }
                } catch (InterruptedException e) {
                    ExceptionUtils.printStackTrace(e);
                    // Keeps the interrupt flag set and ends the loop as cancelled.
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }

            if (running) {
                onDone(t);
            } else {
                onCancel(t);
            }
        } else {
            if (!running) {
                onCancel(t);
            } else {
                onInvalid(t);
            }
        }
    }
}
