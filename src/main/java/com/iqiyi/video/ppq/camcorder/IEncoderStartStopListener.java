/*
 * Callback pair notified when encoding starts and when it finishes.
 */
package com.iqiyi.video.ppq.camcorder;

public interface IEncoderStartStopListener {
    void onStartEncode();
    void onFinishEncode();
}
