/*
 * Declares the contract between the camera preview presenter and the view that draws camera
 * frames. The presenter learns of GL surface creation through SurfaceCreatedListener. It drives
 * the view through CameraView to bind the Camera, size the preview, record, and show or hide the
 * slide hint.
 */
package com.velreren.papaqi.videocapture.preview;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.iqiyi.video.ppq.camcorder.IGLSurfaceCreatedListener;

public interface CameraContract {

    public interface SurfaceCreatedListener extends IGLSurfaceCreatedListener {

    }
    public interface CameraView {
        void showSlideHint();

        void hideSlideHint();

        long getRecordedDuration();

        void animateSlide(float ratio, int direction, boolean animate);

        void setCamera(Camera mCamera);

        void releasePreview();

        void onPreviewReady();

        void startRecord(String outputFile);

        void setSurfaceTexture(SurfaceTexture texture);

        void setPreviewSize(int width, int height);

        SurfaceTexture.OnFrameAvailableListener getFrameListener();

        void setPreviewing(boolean b);

        void onSurfaceChanged(int width, int height);
    }
}
