package org.velreren.util.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Byte buffers kept for reuse, up to a total size; getBuffer hands out the smallest kept buffer
 * that is large enough, or a new one.
 */
public class BufferPool {
    private static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] a, byte[] b) {
            return a.length - b.length;
        }
    };

    private final List<byte[]> buffers = new ArrayList<>();
    private final int sizeLimit;
    private int currentSize;

    public BufferPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuffer(int length) {
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            if (buf.length >= length) {
                currentSize -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[length];
    }

    public synchronized void releaseBuffer(byte[] buf) {
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        int index = Collections.binarySearch(buffers, buf, BY_SIZE);
        buffers.add(index < 0 ? -index - 1 : index, buf);
        currentSize += buf.length;
        while (currentSize > sizeLimit) {
            currentSize -= buffers.remove(0).length;
        }
    }
}
