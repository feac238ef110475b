package com.iqiyi.video.ppq.camcorder;

/**
 * Progress of a playback or transcode.
 */
public interface IVideoProgressListener {
    void onVideoProgress(double progress);
}
