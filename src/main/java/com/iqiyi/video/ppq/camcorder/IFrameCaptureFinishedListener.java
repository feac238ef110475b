package com.iqiyi.video.ppq.camcorder;

import android.graphics.Bitmap;

/**
 * Receives the frame captured from the GL view.
 */
public interface IFrameCaptureFinishedListener {
    void onFrameCaptureFinished(Bitmap bitmap);
}
