package com.iqiyi.video.ppq.camcorder;

import android.graphics.SurfaceTexture;

/**
 * Told when the GL thread has made the surface texture that the camera or player renders into.
 */
public interface IGLSurfaceCreatedListener {
    void onGLSurfaceCreatedListener(SurfaceTexture surfaceTexture);
}
