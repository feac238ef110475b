package com.iqiyi.video.ppq.camcorder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Camera face detection listener: each detection result goes to the handler as UPDATE_FACE_RECT
 * with the faces as its object.
 */
public class GoogleFaceDetect implements Camera.FaceDetectionListener {
    public static final int UPDATE_FACE_RECT = 0;

    private final Handler mHandler;

    public GoogleFaceDetect(Context context, Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(UPDATE_FACE_RECT, faces);
            mHandler.sendMessage(msg);
        }
    }
}
