package org.velreren.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Extension of {@link java.io.ByteArrayOutputStream} using a rented buffer from a {@link org
 * .qiyi.util.io.BufferPool}.
 * Buffers are returned to the pool when they are replaced or the stream is closed.
 */
public class PooledOutputStream extends ByteArrayOutputStream
{

    private final BufferPool pool;

    public PooledOutputStream(BufferPool pool, final int initialCapacity)
    {
        this.pool = pool;
        // Starts at 256 bytes or more even for a smaller initialCapacity, so tiny streams do not
        // grow at once.
        this.buf = pool.getBuffer(Math.max(initialCapacity, 256));
    }

    @Override
    public void close() throws IOException
    {
        // Hands the buffer back and drops the reference, so later writes fail instead of touching
        // a buffer the pool may have lent out again.
        pool.releaseBuffer(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public void finalize()
    {
        pool.releaseBuffer(this.buf);
    }

    // Swaps in a pooled buffer twice the required size and returns the old one to the pool.
    private void ensureCapacity(int inc)
    {
        if ((this.count + inc) > this.buf.length)
        {
            // Doubles the needed size, e.g. count 300 plus 100 asks the pool for 800 bytes.
            final byte[] newbuf = pool.getBuffer((this.count + inc) * 2);
            System.arraycopy(this.buf, 0, newbuf, 0, this.count);
            pool.releaseBuffer(this.buf);
            this.buf = newbuf;
        }
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
    {
        // Grows through the pool first so the superclass never has to allocate its own array.
        this.ensureCapacity(len);
        super.write(b, off, len);
    }

    @Override
    public synchronized void write(int b)
    {
        this.ensureCapacity(1);
        super.write(b);
    }


}
