/*
 * Runs one polling cycle on the calling thread. It fetches an item and, if the item is valid,
 * waits between isDone checks until the item is done, the summed delays pass the timeout, or stop
 * is called. It then reports onDone or onCancel, while an invalid item gets onInvalid.
 * computeDelay receives the delay summed so far.
 */
package com.iqiyi.video.download.task.loop;

import org.velreren.basecore.utils.ExceptionUtils;

public abstract class TimedLoopTask<T> implements PollableTask<T> {

    private volatile boolean running;
    private long timeout;
    private long elapsed;

    protected TimedLoopTask(long timeout) {
        // The timeout is at least 1, so a zero or negative value still allows one wait, since
        // elapsed starts at 0.
        this.timeout = Math.max(timeout, 1);
        elapsed = 0;
        running = true;
    }

    public long getElapsed() {
        return elapsed;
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
            // elapsed grows by each computed delay, so the timeout check ends the loop.
            while (running && elapsed <= timeout && !isDone(t) && running) {
                try {
                    // The delay is slept in 100 ms steps so that stop takes effect within one
                    // step. A remainder under 100 is not slept: 250 sleeps 200 ms but still adds
                    // 250 to elapsed.
                    long delay = Math.max(computeDelay(getElapsed()), 0);
                    long elapsedNow = delay / 100;
                    for (int i = 0; running && i < elapsedNow; i++) {
                        Thread.sleep(100L);
                    }
                    elapsed += delay;
                } catch (InterruptedException e) {
                    ExceptionUtils.printStackTrace(e);
                    // Restores the interrupt flag and stops the loop, which ends with onCancel.
                    Thread.currentThread().interrupt();
                    running = false;
                }
            }
            // Leaving through the timeout keeps running true, so onDone is also called then, not
            // only when isDone holds.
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
