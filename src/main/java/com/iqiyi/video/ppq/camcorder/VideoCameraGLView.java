/*
 * Front end for a camera recording pipeline: it forwards preview, filter, beauty and recording
 * settings to a VideoCameraSurfaceRenderer and queries a static TextureMovieEncoder. Results from
 * the encoder, the GL surface, frame capture and face detection arrive on other threads and are
 * posted through GLViewHandler, so the registered listeners run on the thread that called init.
 * init must come first, since it supplies the renderer and handler. setProfileSize and
 * setCameraPreviewSize must give non-zero sizes before startPreview, which stores the camera and
 * probes its zoom so setZoom can pick camera zoom or renderer zoom. In virtual-dresser mode,
 * setProfileSize also checks or builds the dresser model, building it on a background thread.
 */
package com.iqiyi.video.ppq.camcorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.video.virtualdresser.VdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.cocos2dx.lib.ppq.encoder.EglObject;
import org.cocos2dx.lib.ppq.encoder.EncoderUtils;

public class VideoCameraGLView implements SurfaceTexture.OnFrameAvailableListener,
        IEncoderResultsListener,
        IGLSurfaceCreatedListener {
    private static final String TAG = "CameraGLView";

    private static final String CAMERATEXTUREVERSION = "VideoCameraGLView: 1.2.18";

    /**
     * Message codes for GLViewHandler; each carries its payload in obj, boxed for the int and
     * boolean cases.
     */
    private static final int ENCODER_RESULTS_MSG = 0;
    private static final int SURFACE_CREATED_MSG = 1;
    private static final int VD_MODEL_CREATED_MSG = 2;
    private static final int CAPTURE_CURRENT_FRAME_MSG = 3;
    private static final int VD_FACE_DETECTED_MSG = 4;

    /**
     * Static, so one encoder is shared by every instance of this class.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

    private Camera mCamera;

    private VideoCameraSurfaceRenderer mRenderer;

    private String mAppFilesPath;

    /**
     * Set by startPreview and cleared by stopPreview or init; it turns a second start or stop into
     * a logged no-op.
     */
    private boolean mPreviewStarted;

    private boolean mIsVideoLive = false;

    /**
     * EGL context that was current on the thread reporting the GL surface; null until that report.
     */
    private EglObject mCurrentContext = null;

    /**
     * The caller's listener; the encoder reports to this object, which relays results through the
     * handler.
     */
    IEncoderResultsListener mEncoderResultsListener = null;

    // 虚拟试穿相关变量
    private boolean mIsVdMode = false;
    private boolean mVdModelCreated = false;
    private IVirtualDresserListener mVirtualDresserListener = null;
    private String mVdEnginePath;
    /**
     * Null until init; until then every cross-thread callback is dropped, because each sender
     * checks it first.
     */
    private GLViewHandler mHandler = null;

    // 帧数据捕捉完毕回调接口
    private IFrameCaptureFinishedListener mFrameCaptureFinishedListener = null;

    public static String getCameraTextureVersion() {
        return CAMERATEXTUREVERSION;
    }

    /**
     * Neither constructor uses its arguments; the renderer and handler are supplied later by init.
     */
    public VideoCameraGLView(Context context) {
        initView();
    }

    public VideoCameraGLView(Context context, AttributeSet attrs) {
        initView();
    }

    /**
     * Holds the view weakly so pending messages do not keep it alive; messages arriving after the
     * view has been collected are dropped.
     */
    private static class GLViewHandler extends Handler {
        WeakReference<VideoCameraGLView> mGLView;

        /**
         * Handler's no-argument constructor binds to the Looper of the calling thread, so
         * handleMessage runs on the thread that called init.
         */
        GLViewHandler(VideoCameraGLView glView) {
            mGLView = new WeakReference<VideoCameraGLView>(glView);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            VideoCameraGLView glView = mGLView.get();
            if (glView == null)
                return;
            switch(inputMessage.what) {
                case ENCODER_RESULTS_MSG:
                    // Unboxes the Integer that onEncoderResults boxed into the message.
                    glView.notifyEncoderResultsOnUIThread((int)inputMessage.obj);
                    break;
                case SURFACE_CREATED_MSG:
                    glView.notifySurfaceCreatedOnUIThread((SurfaceTexture) inputMessage.obj);
                    break;
                case VD_MODEL_CREATED_MSG:
                    glView.notifyVdModelCreatedOnUIThread();
                    break;
                case CAPTURE_CURRENT_FRAME_MSG:
                    glView.notifyFrameCaptureFinished((Bitmap)inputMessage.obj);
                    break;
                case VD_FACE_DETECTED_MSG:
                    glView.notifyVdFaceDetectedResult((boolean) inputMessage.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(inputMessage);
        }
    }

    private void initView() {
        Log.d(TAG, "CamFilter Version: " + CAMERATEXTUREVERSION);
        mRenderer = null;
    }

    /**
     * Unlike the three-argument overload, leaves mAppFilesPath and mIsVideoLive as they were;
     * every renderer-backed setter needs one of these to have run.
     */
    public void init(String appFilesPath, VideoCameraSurfaceRenderer renderer) {
        mHandler = new GLViewHandler(this);
        mRenderer = renderer;
        mPreviewStarted = false;
    }

    public void init(String appFilesPath, VideoCameraSurfaceRenderer renderer, boolean is_video_live) {
        mIsVideoLive =  is_video_live;
        mHandler = new GLViewHandler(this);
        Log.i(TAG, "mIsVideoLive " + mIsVideoLive);

        mPreviewStarted = false;
        mAppFilesPath = appFilesPath;
        mRenderer = renderer;
    }

    private int mProfileWidth;
    private int mProfileHeight;

    public void setProfileSize(int width, int height) {
        // round the width to the nearest multiple of 16
        mProfileWidth = (width + 8) >> 4 << 4;
        mProfileHeight = height;

        // The renderer receives the rounded width, which getProfileWidth also returns.
        mRenderer.setProfileSize(mProfileWidth, mProfileHeight);

        if (mIsVdMode) {
            // If the model already matches this size, listeners are told at once on the calling
            // thread; otherwise it is built on a new thread that then posts VD_MODEL_CREATED_MSG,
            // so the same notification runs on the handler's thread.
            mVdModelCreated = VdHelper.vdIsUpToDate(mVdEnginePath, mProfileWidth, mProfileHeight);
            if (mVdModelCreated)
                notifyVdModelCreatedOnUIThread();
            else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VdHelper.vdCreate(mVdEnginePath, mProfileWidth, mProfileHeight);
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(VD_MODEL_CREATED_MSG, 0));
                        }
                    }
                }).start();
            }
        }
    }

    private int mCameraPreviewWidth, mCameraPreviewHeight;
    private int mDisplayRotation;

    /**
     * Reached either directly from setProfileSize or through the handler after a background build;
     * the listener is told before the renderer is marked.
     */
    private void notifyVdModelCreatedOnUIThread() {
        if (mVirtualDresserListener != null)
            mVirtualDresserListener.onVdModelCreated();

        mRenderer.setVdModelCreated();
    }

    public void registerVdModelCreatedListener(IVirtualDresserListener virtualDresserListener) {
        mVirtualDresserListener = virtualDresserListener;
    }

    public int getProfileWidth() {
        return mProfileWidth;
    }

    public int getProfileHeight() {
        return mProfileHeight;
    }

    public long getVideoPts() { return  sVideoEncoder.getVideoPts();}

    @TargetApi(19)
    public void updateBitrate(int newVideobitrate) {
        sVideoEncoder.updateBitrate(newVideobitrate);
    }

    public void setCameraPreviewSize(int width, int height) {
        mCameraPreviewWidth = width;
        mCameraPreviewHeight = height;

        mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
    }

    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
        mRenderer.setDisplayRotation(mDisplayRotation);
    }

    public void setBitrate(int bitrate) {
        mRenderer.setBitrate(bitrate);
    }

    public void setFilterOnPreviewOnly(boolean value) {
        mRenderer.setFilterOnPreviewOnly(value);
    }

    public void setFlipFlag(boolean flipFlag) {
        mRenderer.setFlipFlag(flipFlag);
    }

    public boolean isFlipOn() {
        return mRenderer.isFlipOn();
    }

    public void setWhitenLut(String whitenLutPath) {
        mRenderer.setWhitenLut(whitenLutPath);
    }

    public void setBeautyFilterLevel(int beautyLevel) {
        mRenderer.setBeautyFilterLevel(beautyLevel);
    }

    public void setLiveMopiLevel(int liveMopiLevel) {
        mRenderer.setLiveMopiLevel(liveMopiLevel);
    }

    public void setLiveLightenLevel(int liveLightenLevel) {
        mRenderer.setLiveLightenLevel(liveLightenLevel);
    }

    public void setLiveContrastLevel(int liveContrastLevel) {
        mRenderer.setLiveContrastLevel(liveContrastLevel);
    }

    public void setSlimmingFaceLevel(int slimmingFaceLevel) {
        mRenderer.setSlimmingFaceLevel(slimmingFaceLevel);
    }

    public void setSlimmingFaceDirection(int xfacemode) {
        mRenderer.setSlimmingFaceDirection(xfacemode);
    }

    public void setVirtualDresserFilter(String shapefiltername) {
        mRenderer.setVirtualDresserFilter(shapefiltername);
    }

    /**
     * Only records the camera and probes its zoom; the camera's preview is not started here.
     * Throws when the profile or camera preview size is still 0.
     */
    public void startPreview(Camera camera) throws Exception {
        if (mPreviewStarted) {
            Log.e(TAG, "preview already started");
            return;
        }

        Log.i(TAG, "startPreview");

        if (mProfileWidth == 0 || mProfileHeight == 0) {
            throw new Exception("Profile size must be set before startPreview!");
        }

        if (mCameraPreviewWidth == 0 || mCameraPreviewHeight == 0) {
            throw new Exception("Camera preview size must be set before startPreview!");
        }

        mCamera = camera;

        // Must follow the mCamera assignment, since the probe reads that camera's parameters; it
        // replaces any earlier zoom state.
        checkCameraZoomSupported();

        mPreviewStarted = true;
    }

    /**
     * Stops the camera's own preview and tells the renderer the camera is off.
     */
    public void stopPreview() {
        if (!mPreviewStarted) {
            Log.e(TAG, "preview already stopped");
            return;
        }

        Log.i(TAG, "VideoCameraGLView stopPreview");

        mCamera.stopPreview();

        setCameraState(false);

        mPreviewStarted = false;
    }

    public void startRecord(String saveMediaFileName) {
        Log.i(TAG, "startRecord");
        // The output target is given to the renderer before recording is switched on.
        mRenderer.setRecordOutputFile(new File(saveMediaFileName));
        mRenderer.changeRecordingState(true);
    }

    public void startRecord(FileOutputStream fos_video, FileOutputStream fos_audio) {
        Log.i(TAG, "startRecord");

        mRenderer.setRecordOutputFile(fos_video, fos_audio);
        mRenderer.changeRecordingState(true);
    }

    public void stopRecord() {
        Log.i(TAG, "stopRecord");
        mRenderer.changeRecordingState(false);
    }

    public void hangUpRecording() {
        mRenderer.hangUpRecording();
    }

    /**
     * Pause and resume both go through pauseRecording, with opposite flags.
     */
    public void pauseRecord() {
        Log.i(TAG, "pauseRecord");
        mRenderer.pauseRecording(true);
    }

    public void resumeRecord() {
        Log.i(TAG, "resumeRecord");
        mRenderer.pauseRecording(false);
    }

    public void setCameraState(boolean cameraState) {
        mRenderer.setCameraState(cameraState);
    }

    public void setLogo(boolean cameraState) {
        if (mRenderer != null) {
            mRenderer.setLogo(cameraState);
        }
    }

    /**
     * Asks the shared static encoder, so the answer covers recording started through any instance.
     */
    public boolean isRecording() {
        return sVideoEncoder.isRecording();
    }

    /**
     * 注册录制结果回调
     */
    public void registerEncoderResultsListener(IEncoderResultsListener resultsListener) {
        // The caller's listener is kept here while this object becomes the encoder's listener, so
        // results pass through onEncoderResults and reach the caller on the handler's thread.
        mEncoderResultsListener = resultsListener;
        sVideoEncoder.registerEncoderResultsListener(this);
    }

    @Override
    public void onEncoderResults(int result) {
        // The int result is boxed into an ENCODER_RESULTS_MSG message.
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(ENCODER_RESULTS_MSG, result));
    }

    private void notifyEncoderResultsOnUIThread(int result) {
        if (mEncoderResultsListener != null)
            mEncoderResultsListener.onEncoderResults(result);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    private IGLSurfaceCreatedListener mGLSurfaceListener = null;

    public void setOnGLSurfaceCreatedListener(IGLSurfaceCreatedListener listener) {
        mGLSurfaceListener = listener;
    }

    @Override
    public void onGLSurfaceCreatedListener(SurfaceTexture surfaceTexture) {
        // eglGetCurrentContext answers for the calling thread, so the context is captured here
        // before the surface is handed to the handler's thread.
        mCurrentContext = EglObject.eglGetCurrentContext();

        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(SURFACE_CREATED_MSG, surfaceTexture));
    }

    private void notifySurfaceCreatedOnUIThread(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "onGLSurfaceCreatedListener " + mGLSurfaceListener);
        if (mGLSurfaceListener != null)
            mGLSurfaceListener.onGLSurfaceCreatedListener(surfaceTexture);
    }

    /**
     * 添加对截获当前帧图片的处理功能
     */
    public void captureCurrentFrame() {
        mRenderer.captureCurrentFrame();
    }

    /**
     * 注册获取指定帧数据后的回调函数
     */
    public void setFrameCaptureFinishedListener(IFrameCaptureFinishedListener listener) {
        mFrameCaptureFinishedListener = listener;
    }

    /**
     * 当前处理后的指定帧加载完毕时候的回调
     */
    public void onFrameCaptureFinished(Bitmap bitmap) {
        // Posts the bitmap so the registered listener receives it on the handler's thread rather
        // than the caller's.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(CAPTURE_CURRENT_FRAME_MSG, bitmap));
        }
    }

    /**
     * 从UI thread回调通过接口回调主体处理函数
     */
    private void notifyFrameCaptureFinished(Bitmap bitmap) {
        if (mFrameCaptureFinishedListener != null)
            mFrameCaptureFinishedListener.onFrameCaptureFinished(bitmap);
    }

    /**
     * 虚拟试装检测
     */
    public void onVdFaceDetectedResult(boolean show) {
        // The boolean is boxed into the message and unboxed in handleMessage.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(VD_FACE_DETECTED_MSG, show));
        }
    }

    /**
     * Public, and also the handler's target for VD_FACE_DETECTED_MSG; calling it directly runs the
     * listener on the caller's thread.
     */
    public void notifyVdFaceDetectedResult(boolean show) {
        if (mVirtualDresserListener != null)
            mVirtualDresserListener.onVdFaceDetectedResult(show);
    }

    /**
     * Null until a GL surface has been reported through onGLSurfaceCreatedListener.
     */
    public EglObject getCurrentContext() {
        return mCurrentContext;
    }

    public void setCameraFilter(CameraFilter filter) {
        mRenderer.changeFilterMode(filter);
    }

    public void setCameraFilter(CameraFilter currentFilter, CameraFilter nextFilter, float future) {
        mRenderer.changeFilterMode(currentFilter, nextFilter, future);
    }

    public void setCameraFilterWithAdjuster(CameraFilter filter, FilterAdjuster.Adjuster filterAdjuster) {
        mRenderer.changeFilterMode(filter, filterAdjuster);
    }

    public void setVdMode(boolean isVdMode) {
        mIsVdMode = isVdMode;
        mRenderer.setVdMode(mIsVdMode);
    }

    public void setVdEnginePath(String vdEnginePath) {
        mVdEnginePath = vdEnginePath;
    }

    /**
     * Destroys the dresser model only when dresser mode is on at the time of the call.
     */
    public void releaseVdModels() {
        if (mIsVdMode)
            VdHelper.vdDestroy();
    }

    public void setUseX264Encode(boolean enable) {
        EncoderUtils.setUseX264Encode(enable);
    }

    /**
     * Zoom limits read from the camera in startPreview; mMin is never changed from 0.
     */
    private class CameraZoomHelper {
        public boolean mEnabled = false;
        public int mMin = 0;
        public int mMax = 0;
    }

    /**
     * Null until startPreview runs with a non-null camera; null or disabled makes setZoom use the
     * renderer.
     */
    private CameraZoomHelper mCameraZoomHelper;

    /**
     * Zoom factors below 1.0 are ignored. The renderer zooms digitally unless the camera
     * reports native zoom.
     */
    public void setZoom(float zoom) {
        if (zoom < 1.0f)
            return;

        if (mCameraZoomHelper == null || mCameraZoomHelper.mEnabled == false)
            mRenderer.setZoom(zoom);
        else
            setCameraZoom(zoom);
    }

    public float getMaxZoom() {
        return mRenderer.getMaxZoomValue();
    }

    private float zoomValueToScale(float value) {
        return 1.0f + 0.1f * mCameraZoomHelper.mMax;
    }

    /**
     * Maps a scale in 1..getMaxZoom() onto the camera zoom index range 0..mMax: with a renderer
     * maximum of 4.0 and mMax 30, a scale of 2.5 gives 1.5 * 30 / 3 = 15.
     */
    private float scaleToZoomValue(float scale) {
        return (scale - 1.0f) * mCameraZoomHelper.mMax / (getMaxZoom() - 1.0f);
    }

    private void setCameraZoom(float scale) {
        float zoomVale = scaleToZoomValue(scale);
        // The index is clamped to mMin..mMax and then rounded, so a scale of 5.0 in the example
        // above gives 40 and is clamped to 30.
        float smoothed = Math.max(Math.min(mCameraZoomHelper.mMax, zoomVale),
                mCameraZoomHelper.mMin);

        Camera.Parameters parameters = mCamera.getParameters();

        parameters.setZoom(Math.round(smoothed));

        mCamera.setParameters(parameters);
    }

    private void checkCameraZoomSupported() {
        if (mCamera == null)
            return;

        mCameraZoomHelper = new CameraZoomHelper();
        Camera.Parameters parameters = mCamera.getParameters();

        // Zoom counts as supported only when the camera reports it and its maximum index is above
        // 0.
        mCameraZoomHelper.mEnabled = parameters.isZoomSupported();
        if (mCameraZoomHelper.mEnabled) {
            mCameraZoomHelper.mMax = parameters.getMaxZoom();
            if (mCameraZoomHelper.mMax == 0)
                mCameraZoomHelper.mEnabled = false;
        }
    }

    public void setImageQualityThreshold(float threshold) {
        if (mRenderer != null)
            mRenderer.setImageQualityThreshold(threshold);
    }

    /**
     * Reports true when no renderer has been set.
     */
    public boolean isImageQualityMet() {
        if (mRenderer != null) {
            return mRenderer.isImageQualityMet();
        }

        return true;
    }
}
