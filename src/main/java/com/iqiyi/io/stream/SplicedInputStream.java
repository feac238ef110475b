/*
 * Presents a slice of one byte array followed by a slice of a second array as a single
 * InputStream, read one byte at a time; both arrays are held by reference.
 */
package com.iqiyi.io.stream;

import java.io.InputStream;

public class SplicedInputStream extends InputStream {

    private byte[] firstBuffer;
    private byte[] secondBuffer;
    private int firstOffset;
    private int secondOffset;
    private int firstLength;
    private int secondLength;
    /**
     * Number of bytes already returned, counted across both slices; it alone picks the source
     * array.
     */
    private int position = 0;

    /**
     * 使用第二个byte[]的第secondOffset个开始的secondLength个字节，
     * 拼接到firstBuffer的firstOffset和firstLength之后构成的InputStream
     */
    public SplicedInputStream(byte[] firstBuffer, int firstOffset, int firstLength,
                              byte[] secondBuffer, int secondOffset, int secondLength) {
        this.firstBuffer = firstBuffer;
        this.secondBuffer = secondBuffer;

        this.firstOffset = firstOffset;
        this.secondOffset = secondOffset;

        this.firstLength = firstLength;
        this.secondLength = secondLength;
    }

    @Override
    public int read() {
        int ret;
        if (position < firstLength) {
            ret = firstBuffer[firstOffset + position];
        } else if (position < firstLength + secondLength) {
            ret = secondBuffer[secondOffset + (position - firstLength)];
        } else {
            return -1;
        }
        // Maps a signed byte to 0..255, so byte -1 returns 255 and -1 still means end of stream.
        ret = (ret < 0 ? ret + 256 : ret);
        ++position;
        return ret;
    }
}
