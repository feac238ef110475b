package com.iqiyi.video.ppq.camcorder;

/**
 * Told when the ending animation of a recording starts and when it has finished.
 */
public interface IRecordStatusListener {
    void onStartEndingAnimation();

    void onFinishEndingAnimation(int result);
}
