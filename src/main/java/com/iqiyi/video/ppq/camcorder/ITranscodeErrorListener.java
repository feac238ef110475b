package com.iqiyi.video.ppq.camcorder;

/**
 * Told the error code when a transcode fails.
 */
public interface ITranscodeErrorListener {
    void notifyError(int errorCode);
}
