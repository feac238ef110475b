/*
 * Holds the device camera in static state for the capture pipeline: openCamera gets a Camera from
 * CameraHolder, hands it to CameraController for orientation and preview size, then turns on
 * continuous picture focus when offered. The preview, texture and callback methods act on that
 * stored camera, only logging when none is open, and releaseCamera clears it. startPreview
 * schedules face detection a second later through a static Handler. The handler's message installs
 * the GoogleFaceDetect listener built in init, so init should run before the first preview.
 */
package com.velreren.papaqi.videocapture.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.iqiyi.video.ppq.camcorder.GoogleFaceDetect;
import com.velreren.papaqi.videocapture.util.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class CameraManager {
    /**
     * Double-checked lazy singleton; volatile stops another thread from seeing a partly built
     * instance.
     */
    private volatile static CameraManager instance = null;
    private static Camera cameraDevice;
    private static final int cameraCount = CameraHolder.getInstance().getNumberOfCameras();
    /**
     * Starts at 1 and takes the id of the last successful openCamera.
     */
    private static int cameraId = 1;
    private static GoogleFaceDetect faceDetector;
    /**
     * Set once detection is on, so repeated startPreview calls or duplicate delayed messages do
     * not start it again.
     */
    private static boolean faceDetectStarted = false;

    //Face detect handler
    private static FaceDetectHandler faceHandler = new FaceDetectHandler();

    private CameraManager() {

    }

    public static CameraManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Must run before detection starts, or handleFaceDetectionStart installs a null listener.
        faceDetector = new GoogleFaceDetect(context, faceHandler);
    }


    public Camera openCamera(Context context, int id, int videoWidth, int videoHeight) {
        Logger.logDebugWithTag("CameraManager", "openCamera() BEGIN");
        CameraController controller = CameraController.getInstance();
        Camera camera;
        try {
            // Open failures and a null camera both return null before any configuration.
            camera = CameraHolder.getInstance().open(id);
            if (camera == null) {
                return null;
            }

        } catch (CameraHardwareException ex) {
            ex.printStackTrace();
            Logger.logErrorWithTag("CameraManager", "CameraHardwareException, openCamera() fail...");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logErrorWithTag("CameraManager", "Exception, openCamera() fail.. ");
            return null;
        }
        // CameraController returns the camera it was given even if its own configuration failed,
        // so cameraDevice is non-null here.
        cameraDevice = controller.openCamera(context, camera, id, videoWidth, videoHeight);

        Camera.Parameters params = cameraDevice.getParameters();
        //modify parameters
        if (supportsContinuousFocus(params)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        cameraDevice.setParameters(params);
        // Set only after a successful open; a failed open keeps the previous id.
        cameraId = id;
        return cameraDevice;
    }

    public void releaseCamera() {
        Logger.logDebugWithTag("CameraManager", "releaseCamera() BEGIN");
        if (cameraDevice != null) {
            // lock() reclaims the camera in case it was unlocked for another user such as
            // MediaRecorder. Clearing the preview callback stops frame delivery before release.
            cameraDevice.lock();
            cameraDevice.setPreviewCallback(null);
            try {
                // A RuntimeException here is logged so that the release below still runs.
                cameraDevice.cancelAutoFocus();
            } catch (RuntimeException e) {
                Logger.logDebugFormatted("CameraManager", "cancelAutoFocus() RuntimeException ", e);
            }
            CameraHolder.getInstance().release();
            // With the field cleared, the preview and callback methods only log until the next
            // openCamera.
            cameraDevice = null;
            Logger.logDebugWithTag("CameraManager", "releaseCamera() FINISH");
        }
    }

    public void startFaceDetection() {
        if (cameraDevice != null) {
            try {
                cameraDevice.startFaceDetection();//人脸识别
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopFaceDetection() {
        if (cameraDevice != null) {
            cameraDevice.stopFaceDetection();//停止人脸识别
        }
    }

    public void setPreviewTexture(SurfaceTexture surface) {
        if (cameraDevice == null) {
            Logger.logDebugWithTag("CameraManager", "setPreviewTexture mCameraDevice == null ");
        } else {
            try {
                cameraDevice.setPreviewTexture(surface);
            } catch (IOException e) {
                Logger.logErrorWithTag("CameraManager", "handleSetSurfaceTexture fail ");
                e.printStackTrace();
            }
        }
    }

    public void startPreview() {
        if (cameraDevice == null) {
            Logger.logDebugWithTag("CameraManager", "startPreview mCameraDevice == null ");
        } else {
            try {
                cameraDevice.startPreview();
                // Face detection needs a running preview, so it is requested only after
                // startPreview returns.
                startFaceDetectionIfSupported();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (cameraDevice == null) {
            Logger.logDebugWithTag("CameraManager", "stopPreview mCameraDevice == null ");
        } else {
            try {
                // Detection is stopped before the preview it depends on.
                stopFaceDetection();
                cameraDevice.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Camera.Size getPreviewSize() {
        Camera.Size size = null;
        if (cameraDevice == null) {
            Logger.logDebugWithTag("CameraManager", "setPreviewTexture mCameraDevice == null ");
        } else {
            Camera.Parameters params = cameraDevice.getParameters();
            size = params.getPreviewSize();
        }
        return size;
    }

    public Camera getCamera() {
        return cameraDevice;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (cameraDevice == null) {
            Logger.logDebugWithTag("CameraManager", "setPreviewCallback mCameraDevice == null ");
        } else {
            cameraDevice.setPreviewCallback(previewCallback);
        }
    }

    public int getCameraCount() {
        return cameraCount;
    }

    private boolean supportsContinuousFocus(Camera.Parameters params) {
        if (null == params) {
            return false;
        }
        List<String> focusModes = params.getSupportedFocusModes();
        for (String focusMode : focusModes) {
            Logger.logDebugFormatted("CameraManager", "supportMode ", focusMode);
        }
        return (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE));
    }


    private boolean startFaceDetectionIfSupported() {
        boolean isSupported = false;
        if (null != getInstance().getCamera()) {
            // Nothing is scheduled when the camera reports zero detectable faces or detection is
            // already on. Otherwise message 1 runs handleFaceDetectionStart one second later on
            // the handler's thread.
            if (getInstance().getCamera().getParameters().getMaxNumDetectedFaces() <= 0 || faceDetectStarted) {
                isSupported = false;
            } else {
                faceHandler.sendEmptyMessageDelayed(1, 1000);
                isSupported = true;
            }
        }
        return isSupported;
    }


    private static void handleFaceDetectionStart() {
        // Every condition is checked again because the camera may have been released, or detection
        // started, during the delay.
        Camera camera = getInstance().getCamera();
        if (null == camera) {
            return;
        }
        if (camera.getParameters().getMaxNumDetectedFaces() <= 0) {
            return;
        }
        if (faceDetectStarted) {
            return;
        }
        getInstance().getCamera().setFaceDetectionListener(faceDetector);
        getInstance().startFaceDetection();
        faceDetectStarted = true;
    }

    private static class FaceDetectHandler extends android.os.Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://开启人脸识别
                    handleFaceDetectionStart();
                    break;
                // Message 0 is only logged, then falls through to default.
                case 0:
                    Logger.logDebugWithTag("CameraManager", "msg GoogleFaceDetect.UPDATE_FACE_RECT");
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


}
