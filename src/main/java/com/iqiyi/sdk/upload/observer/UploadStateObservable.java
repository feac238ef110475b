/*
 * Process-wide publisher of upload state changes, reached through getInstance. Observers sit in
 * lists keyed by a string. Each notify method posts one task to MainThreadExecutor, and that task
 * calls the matching callback on every observer under the given key or under "ALL". Delivery is
 * asynchronous: the notify call returns before any observer runs, and the map is read when the
 * task runs, not when it is posted.
 */
package com.iqiyi.sdk.upload.observer;

import com.iqiyi.sdk.upload.report.UploadLog;
import com.iqiyi.sdk.upload.request.thread.MainThreadExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadStateObservable<T> {
    /**
     * Holds the same text as the literal "ALL" that every dispatch loop compares against.
     */
    private final String defaultKey = "ALL";
    /**
     * A ConcurrentHashMap of CopyOnWriteArrayList values, so a dispatch loop can iterate while
     * another thread changes the map or a list, without ConcurrentModificationException. Each list
     * is walked as a snapshot.
     */
    private final Map<String, CopyOnWriteArrayList<UploadStateObserver>> observers;
    private static UploadStateObservable instance;

    private UploadStateObservable() {
        this.observers = new ConcurrentHashMap();
    }

    /**
     * Creates the instance lazily on first use, checking again inside the class lock so two first
     * callers do not both construct one.
     */
    public static UploadStateObservable getInstance() {
        if (instance == null) {
            synchronized (UploadStateObservable.class) {
                if (instance == null) {
                    instance = new UploadStateObservable();
                }
            }
        }

        return instance;
    }

    /**
     * synchronized guards only the posting, and an empty map skips the post altogether. Example:
     * with lists under "a", "b" and "ALL", key "a" reaches the "a" and "ALL" observers, in map
     * iteration order, but none under "b".
     */
    public synchronized void notifyStart(final String key, final T data) {
        if (this.observers != null && !this.observers.isEmpty()) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (String mapkey : UploadStateObservable.this.observers.keySet()) {
                        if (mapkey.equals(key) || mapkey.equals("ALL")) {
                            for (UploadStateObserver observer : UploadStateObservable.this.observers.get(mapkey)) {
                                observer.onStart(data);
                            }
                        }
                    }

                }
            });
        }
    }

    public synchronized void notifyProgress(final String key, final T data, final int progress) {
        if (this.observers != null && !this.observers.isEmpty()) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (String mapkey : UploadStateObservable.this.observers.keySet()) {
                        if (mapkey.equals(key) || mapkey.equals("ALL")) {
                            for (UploadStateObserver observer : UploadStateObservable.this.observers.get(mapkey)) {
                                observer.onProgress(data, progress);
                            }
                        }
                    }

                }
            });
        }
    }

    public synchronized void notifyFinish(final String key, final T data) {
        if (this.observers != null && !this.observers.isEmpty()) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (String mapkey : UploadStateObservable.this.observers.keySet()) {
                        if (mapkey.equals(key) || mapkey.equals("ALL")) {
                            for (UploadStateObserver observer : UploadStateObservable.this.observers.get(mapkey)) {
                                observer.onFinish(data);
                                UploadLog.debugWithTag("UploadStateObservable","onFinishUpload" + observer.hashCode() + ","+key);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Unlike the other three, this posts even when the map is empty; the task then finds nothing
     * to call. A null key equals no map key, so only "ALL" observers would be notified.
     */
    public synchronized void notifyError(final String key, final T data, final int errorCode) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (String mapkey : UploadStateObservable.this.observers.keySet()) {
                    if (mapkey.equals(key) || mapkey.equals("ALL")) {
                        for (UploadStateObserver observer : UploadStateObservable.this.observers.get(mapkey)) {
                            observer.onError(data, errorCode);
                            UploadLog.debugWithTag("UploadStateObservable","onErrorUpload" + observer.hashCode() + ","+key);
                        }
                    }
                }

            }
        });
    }

}
