/*
 * Runnable that fetches one item and polls it until done, with hooks for validity, spacing and
 * outcome.
 */
package com.iqiyi.video.download.task.loop;

public interface PollableTask<T> extends Runnable {

    T fetchNext();

    boolean isValid(T t);

    void onInvalid(T t);

    boolean isDone(T t);

    void onDone(T t);

    void onCancel(T t);

    long computeDelay(long elapsed);
}
