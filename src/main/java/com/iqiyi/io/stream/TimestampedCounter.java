/*
 * Holds a timestamp paired with a count; only the timestamp can be read back.
 */
package com.iqiyi.io.stream;

public class TimestampedCounter {

    private long timestamp;
    private int count;

    public TimestampedCounter(long timestamp, int count) {
        this.timestamp = timestamp;
        this.count = count;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
