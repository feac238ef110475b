package com.android.share.video2jpeg;

/**
 * Result of a native video to jpeg extraction.
 */
public interface Video2JpegListener {
    void onJpeg(int result);
}
