/*
 * Shows player and camera output on a GLSurfaceView, and is itself the listener for three things:
 * new frames on a SurfaceTexture, player events and GL-surface creation. Each new frame queues a
 * render pass. When the GL surface is created, the view stores its texture, marks it ready under a
 * lock, wakes one waiter and passes the event on. Player queries go to an optional IjkVideoPlayer,
 * logo and ending settings go to an overlay renderer, and most camera setters forward one value to
 * cameraEngine.
 */
package com.iqiyi.video.ijkplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.IEncoderStartStopListener;
import com.iqiyi.video.ppq.camcorder.IFrameCaptureFinishedListener;
import com.iqiyi.video.ppq.camcorder.IGLSurfaceCreatedListener;
import com.iqiyi.video.ppq.camcorder.IRecordStatusListener;
import com.iqiyi.video.ppq.camcorder.IVideoProgressListener;
import com.iqiyi.video.ppq.camcorder.TextureMovieEncoder;

import org.cocos2dx.lib.ppq.encoder.EglObject;

public class PlayerIjkGLView extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, IjkVideoPlayer.PlayerCallback, IGLSurfaceCreatedListener {
    private IjkVideoPlayer player = null;
    /**
     * Created with the view; onGLSurfaceCreatedListener locks on it and notifies it.
     */
    private final Object lock = new Object();
    /**
     * Static, so every instance shares this one encoder, and a listener set through any view
     * reaches the same object.
     */
    private static TextureMovieEncoder encoder = new TextureMovieEncoder();
    private IVideoProgressListener progressListener;
    private boolean loopMode;
    private CameraSurfaceRenderer overlay;
    private SurfaceTexture surfaceTexture;
    private boolean surfaceReady;
    private IGLSurfaceCreatedListener surfaceCreatedListener;

    private boolean finished;

    public PlayerIjkGLView(Context context) {
        super(context);
        initState();
    }

    public PlayerIjkGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }
    /**
     * Runs from both constructors, so each new view starts with no overlay, surfaceReady false and
     * finished false.
     */
    private void initState() {
        this.overlay =  null;
        surfaceReady = false;
        finished = false;
    }

    /**
     * Returns -1 as a sentinel when no player is attached, which tells callers that no position is
     * available.
     */
    public long getCurrentPts() {
        return this.player != null ? this.player.getPosition():-1;
    }

    /**
     * With no player attached this reports not prepared rather than throwing.
     */
    public boolean getPlayerPrepareStatus() {
        return this.player != null? this.player.isPrepared():false;
    }

    /**
     * Silently ignored while overlay is null, which is its state after initState.
     */
    public void setLogo(boolean enabled) {
        if (this.overlay != null) {
            this.overlay.setLogoEnabled(enabled);
        }
    }

    public void setLoopMode(boolean mode) {
        this.loopMode = mode;
    }

    public void setOnVideoProgressListener(IVideoProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnstartStopListener(IEncoderStartStopListener listener) {
        if (encoder != null) {
            encoder.setOnstartStopListener(listener);
        }
    }

    /**
     * Calls overlay without the null check that setLogo has, so overlay must be non-null first;
     * the same holds for the next two setters.
     */
    public void setEndingAnimationTime(float time) {
        overlay.setFrameRate(time);
    }

    public void setEndingStayTime(float time) {
        overlay.setMaxDuration(time);
    }

    public void setOnRecordStatusListener(IRecordStatusListener listener) {
        overlay.setRecordStatusListener(listener);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Each new frame on the texture queues one render pass on the GL thread.
        requestRender();
    }

    @Override
    public void onGLSurfaceCreatedListener(SurfaceTexture st) {
        Log.d("PlayerGLView", " onGLSurfaceCreatedListener in PlayerIjkGLView");
        // Stored before entering the lock, so a thread woken below can already read it.
        this.surfaceTexture = st;
        // notify must be called while holding the monitor. Because surfaceReady is set inside the
        // same block, a woken waiter sees true once the block exits. A waiter should test
        // surfaceReady before waiting, or it can miss a notify that has already fired.
        synchronized (lock) {
            lock.notify();
            surfaceReady = true;
        }
        // Forwarded only when the field is non-null; the public setter for this event registers
        // with cameraEngine instead of this field.
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onGLSurfaceCreatedListener(st);
        }
    }
    /***********************************PlayerCallback******************************************/
    @Override
    public void onCompletion() {
        if (progressListener != null) {
            // Completion is reported as progress 1.0, meaning the whole video.
            progressListener.onVideoProgress((double) 1);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onRenderStart() {
        // finished turns true when rendering starts, not at completion; isFinished returns this
        // flag, and only initState clears it.
        finished = true;
    }
    /*******************************************************************************************/

    /*************************************Camera Part*******************************************/
    private CameraEngine cameraEngine;


    /**
     * Like most camera setters below, this forwards its argument unchanged to the cameraEngine
     * method named here, whatever the parameter name suggests.
     */
    public void setBitrate(int bitrate) {
        cameraEngine.setEffectType(bitrate);
    }

    public void setProfile(String profile) {
        cameraEngine.setFilterPath(profile);
    }

    public void setVdMode(boolean isVideoRecorder){
        cameraEngine.setMirrored(isVideoRecorder);
    }

    public boolean isFinished() {
        return finished;
    }

    public void setVdEnginePath(String path) {
        cameraEngine.setSourcePath(path);
    }

    public void setFrameCaptureFinishedListener(IFrameCaptureFinishedListener captureListener) {
        cameraEngine.setFrameCaptureListener(captureListener);
    }

    public EglObject getCurrentContext() {
        return cameraEngine.getEglContext();
    }

    public void setCameraFilter(CameraFilter filter) {
        cameraEngine.setCameraFilter(filter);
    }

    public float getMaxZoom() {
        return cameraEngine.getMaxZoom();
    }

    public void setDisplayRotation(int rotation) {
        cameraEngine.setRotation(rotation);
    }

    public void setFlipFlag(boolean isFilpFlag) {
        cameraEngine.setRecordingEnabled(isFilpFlag);
    }

    public void setCameraState(boolean cameraState) {
        cameraEngine.setBeautyEnabled(cameraState);
    }

    public void setZoom(float zoom) {
        cameraEngine.setZoom(zoom);
    }

    public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
        cameraEngine.setSurfaceCreatedListener(listener);
    }

    public void setWhitenLut(String path) {
        cameraEngine.setResourcePath(path);
    }

    public void setBeautyFilterLevel(int level) {
        cameraEngine.setFilterIndex(level);
    }

    public void setLiveMopiLevel(int skinLevel) {
        cameraEngine.setSkinLevel(skinLevel);
    }

    public void setLiveLightenLevel(int whitenLevel) {
        cameraEngine.setWhitenLevel(whitenLevel);
    }

    public void setLiveContrastLevel(int smoothLevel) {
        cameraEngine.setSmoothLevel(smoothLevel);
    }

    public void setSlimmingFaceLevel(int index) {
        cameraEngine.setStickerIndex(index);
    }

    public void setSlimmingFaceDirection(int index) {
        cameraEngine.setMakeupIndex(index);
    }

    /**
     * The only camera setter that does nothing while cameraEngine is null.
     */
    public void setImageQualityThreshold(float imagePreRenderSize) {
        if(cameraEngine != null)
            cameraEngine.setRenderZoom(imagePreRenderSize);
    }
}
