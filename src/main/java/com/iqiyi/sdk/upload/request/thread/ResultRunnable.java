/*
 * A Runnable that carries one value fixed when it is built; run does nothing, so subclasses
 * override it and read getValue.
 */
package com.iqiyi.sdk.upload.request.thread;

public class ResultRunnable<T> implements Runnable {
    private T t;

    public ResultRunnable(T t) {
        this.t = t;
    }

    public void run() {

    }

    public T getValue() {
        return t;
    }
}
