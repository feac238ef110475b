package com.iqiyi.video.ppq.camcorder;

/**
 * Told the result code of the encoder when a recording ends.
 */
public interface IEncoderResultsListener {
    void onEncoderResults(int result);
}
