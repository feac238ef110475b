package com.iqiyi.video.ppq.camcorder;

/**
 * Told when the virtual dresser model is ready and whether a face was found.
 */
public interface IVirtualDresserListener {
    void onVdModelCreated();

    void onVdFaceDetectedResult(boolean detected);
}
