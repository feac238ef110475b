package com.iqiyi.video.ppq.camcorder;

/**
 * One block of recorded PCM audio: the data and how many of its bytes are valid.
 */
public class AudioBuffer {
    public byte[] mData;
    public int mLength;

    public AudioBuffer(byte[] data, int length) {
        mData = data;
        mLength = length;
    }
}
