package com.android.share.opengles.ffmpeg;

/**
 * Progress and failure of a native video splice.
 */
public interface IVideoSplice {
    void onVideoSpliceProcess(int progress);

    void onVideoSpliceError();
}
