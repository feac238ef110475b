/*
 * Relays configuration from callers to a CameraSurfaceRenderer and moves callbacks that arrive on
 * other threads onto the main thread. The callback entry points (onEncoderResults,
 * onGLSurfaceCreatedListener, sendFrameCaptured, sendFaceDetected) each post a message to a
 * CameraHandler bound to the main looper. Its handleMessage calls the matching private notify
 * method, which calls the registered listener if there is one. The EGL context is captured on the
 * calling thread before that hop. Zoom requests above 1 go to the camera's own zoom parameters
 * when a zoom range is enabled, and to the renderer otherwise.
 */
package com.iqiyi.video.ijkplayer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.IEncoderResultsListener;
import com.iqiyi.video.ppq.camcorder.IFrameCaptureFinishedListener;
import com.iqiyi.video.ppq.camcorder.IGLSurfaceCreatedListener;
import com.iqiyi.video.ppq.camcorder.IVirtualDresserListener;
import com.iqiyi.video.ppq.camcorder.TextureMovieEncoder;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ppq.encoder.EglObject;

/**
 * Forwards settings to the renderer and delivers encoder, surface, capture and
 * face detection callbacks through a handler.
 */
public class CameraGLView implements
        SurfaceTexture.OnFrameAvailableListener, IEncoderResultsListener, IGLSurfaceCreatedListener {
    /**
     * Created once when the class loads and shared by every instance.
     */
    private static TextureMovieEncoder movieEncoder = new TextureMovieEncoder();
    /**
     * Only used if non-null; it is created with this instance and posts to the main looper.
     */
    private CameraHandler handler = new CameraHandler(this);
    /**
     * Every setter except setRenderZoom dereferences this without a null check, so it has to be
     * set before any of them runs.
     */
    private CameraSurfaceRenderer renderer;
    /**
     * Package-visible; it receives the encoder result code on the main thread through
     * notifyEncoderResults.
     */
    IEncoderResultsListener encoderListener;
    private int rotation;
    /**
     * Null until onGLSurfaceCreatedListener runs; getEglContext returns whatever was captured
     * last.
     */
    private EglObject eglContext;
    private IGLSurfaceCreatedListener surfaceCreatedListener;
    private IFrameCaptureFinishedListener frameCaptureListener;
    private IVirtualDresserListener virtualDresserListener;

    public void setRotation(int rotation) {
        this.rotation = rotation;
        renderer.setRotation(rotation);
    }

    public void setEffectType(int type) {
        renderer.setOrientation(type);
    }

    public void setFilterPath(String path) {
        renderer.setEncoderPath(path);
    }

    public void setRecordingEnabled(boolean enable) {
        renderer.setFlipMode(enable);
    }

    public void setResourcePath(String resourcePath) {
        renderer.setWhitenLutPath(resourcePath);
    }

    public void setFilterIndex(int i) {
        renderer.setBeautyLevel(i);
    }

    public void setSkinLevel(int skinLevel) {
        renderer.setSkinLevel(skinLevel);
    }

    public void setWhitenLevel(int whitenLevel) {
        renderer.setEyeLevel(whitenLevel);
    }

    public void setSmoothLevel(int smoothLevel) {
        renderer.setFaceLevel(smoothLevel);
    }

    public void setStickerIndex(int index) {
        renderer.setSlimmingFaceLevel(index);
    }

    public void setMakeupIndex(int index) {
        renderer.setSlimmingFaceDirection(index);
    }

    public void setBeautyEnabled(boolean enabled) {
        renderer.enableDrawing(enabled);
    }

    /**
     * Interface to notify completion of encoding process.
     */
    @Override
    public void onEncoderResults(int errorCode) {
        // The int error code is boxed into the message object, and handleMessage unboxes it as an
        // Integer before calling notifyEncoderResults on the main thread.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(CameraHandler.ENCODER_RESULTS, errorCode));
        }
    }

    private void notifyEncoderResults(int errorCode) {
        if (encoderListener != null) {
            encoderListener.onEncoderResults(errorCode);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Do nothing.
    }

    public void setSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
        this.surfaceCreatedListener = listener;
    }

    @Override
    public void onGLSurfaceCreatedListener(SurfaceTexture st) {
        // Read here, before the hop to the main thread, because eglGetCurrentContext reports the
        // context bound to the thread that is calling it.
        eglContext = EglObject.eglGetCurrentContext();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(CameraHandler.SURFACE_CREATED, st));
        }
    }

    private void notifySurfaceCreated(SurfaceTexture st) {
        Log.i("CameraGLView", "onGLSurfaceCreatedListener " + surfaceCreatedListener);
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onGLSurfaceCreatedListener(st);
        }
    }

    /**
     * Sets the listener notified when a frame capture finishes.
     */
    public void setFrameCaptureListener(IFrameCaptureFinishedListener listener) {
        this.frameCaptureListener = listener;
    }

    public void sendFrameCaptured(Bitmap bitmap) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(CameraHandler.FRAME_CAPTURED, bitmap));
        }
    }

    private void notifyFrameCaptured(Bitmap bitmap) {
        if (frameCaptureListener != null) {
            frameCaptureListener.onFrameCaptureFinished(bitmap);
        }
    }

    /**
     * Camera zoom range used when zooming through the camera itself.
     */
    private class ZoomRange {
        public int minZoom;
        public int maxZoom;
        public boolean enabled;
    }

    /**
     * Holds its owner through a WeakReference, so queued messages do not keep the view reachable.
     */
    private static class CameraHandler extends Handler {
        public static final int ENCODER_RESULTS = 0;
        public static final int SURFACE_CREATED = 1;
        public static final int MODEL_CREATED = 2;
        public static final int FRAME_CAPTURED = 3;
        public static final int FACE_DETECTED = 4;
        WeakReference<CameraGLView> owner;

        CameraHandler(CameraGLView view) {
            // Bound to the main looper, so listeners run on the UI thread whatever thread posted
            // the message.
            super(Looper.getMainLooper());
            owner = new WeakReference<CameraGLView>(view);
        }

        @Override
        public void handleMessage(Message message) {
            CameraGLView engine = owner.get();
            // Each case casts message.obj to the type its send method posted: an Integer for
            // encoder results, and a SurfaceTexture, Bitmap or Boolean for the others.
            // MODEL_CREATED reads no object.
            switch (message.what) {
                case ENCODER_RESULTS:
                    engine.notifyEncoderResults((Integer) message.obj);
                    break;

                case SURFACE_CREATED:
                    engine.notifySurfaceCreated((SurfaceTexture) message.obj);
                    break;

                case FRAME_CAPTURED:
                    engine.notifyFrameCaptured((Bitmap) message.obj);
                    break;

                case FACE_DETECTED:
                    engine.onFaceDetected((Boolean) message.obj);
                    break;

                case MODEL_CREATED:
                    engine.notifyModelCreated();
                    break;
            }
            super.handleMessage(message);
        }
    }

    /**
     * Stops the renderer after notifying, and stops it even when no listener is registered.
     */
    private void notifyModelCreated() {
        if (virtualDresserListener != null) {
            virtualDresserListener.onVdModelCreated();
        }
        renderer.requestStop();
    }

    private boolean mirrored;

    /**
     * Boxes the result into a Boolean so that the main thread can call onFaceDetected with it.
     */
    public void sendFaceDetected(boolean result) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(CameraHandler.FACE_DETECTED, result));
        }
    }

    /**
     * Public, so it can also be called directly without the handler; in that case it runs on the
     * caller's thread.
     */
    public void onFaceDetected(boolean result) {
        if (virtualDresserListener != null) {
            virtualDresserListener.onVdFaceDetectedResult(result);
        }
    }

    public EglObject getEglContext() {
        return eglContext;
    }

    public void setCameraFilter(CameraFilter filter) {
        renderer.setFilter(filter);
    }

    /**
     * The stored flag is also the value passed to the renderer's setFaceDetectEnabled.
     */
    public void setMirrored(boolean isMirrored) {
        mirrored = isMirrored;
        renderer.setFaceDetectEnabled(mirrored);
    }

    private String sourcePath;
    private Camera camera;

    public void setSourcePath(String path) {
        this.sourcePath = path;
    }

    private ZoomRange zoomRange;

    /**
     * Values at or below 1 are dropped before either path is taken. When a zoom range exists and
     * is enabled, a zoom of 2 is converted to a camera zoom step; otherwise the renderer receives
     * 2 unchanged.
     */
    public void setZoom(float zoom) {
        if (zoom <= 1f) {
            return;
        }

        if (zoomRange != null && zoomRange.enabled) {
            applyCameraZoom(zoom);
        } else {
            renderer.setZoom(zoom);
        }
    }

    public float getMaxZoom() {
        return renderer.getMaxZoom();
    }

    private float toCameraZoom(float zoom) {
        // Maps the renderer's range, 1 to getMaxZoom(), linearly onto 0 to zoomRange.maxZoom. For
        // example, with maxZoom 30 and getMaxZoom() 4, a zoom of 2.5 gives 1.5 * 30 / 3 = 15.
        return (zoom - 1) * zoomRange.maxZoom / (getMaxZoom() - 1);
    }

    private void applyCameraZoom(float zoom) {
        float cameraZoom = toCameraZoom(zoom);
        // Clamps into the camera's minZoom to maxZoom range and then rounds to the nearest integer
        // step, so a computed 33.4 with maxZoom 30 becomes 30.
        float realZoom = Math.max(Math.min(zoomRange.maxZoom, cameraZoom), zoomRange.minZoom);
        Camera.Parameters params = camera.getParameters();
        params.setZoom(Math.round(realZoom));
        camera.setParameters(params);
    }

    /**
     * The only renderer call here that is guarded against a null renderer; the value goes to
     * setQualityThreshold.
     */
    public void setRenderZoom(float zoom) {
        if (renderer != null) {
            renderer.setQualityThreshold(zoom);
        }
    }
}
