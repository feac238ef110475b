/*
 * Composites two externally fed video streams into one filtered frame on the GL thread, then sends
 * it to a TextureMovieEncoder and to the screen. onSurfaceCreated builds every texture,
 * framebuffer and program, and hands two SurfaceTextures to playerListener and playerView, which
 * feed the main stream and the back stream. Each onDrawFrame latches both streams and draws the
 * main one, aspect-corrected and optionally zoomed, into a camera-sized texture. It draws the back
 * stream or a thumbnail into a mask-sized texture, and runs GpuFilterManager to fill the filter
 * input texture. It then overlays the two, submits the result to the encoder through
 * mSurfaceTexture, and blits to display. Setters may run on other threads between frames; the GL
 * calls need onSurfaceCreated first, with playerView, playerListener and mVideoEncoder already
 * set.
 */
package com.iqiyi.video.ijkplayer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.FilterUtil;
import com.iqiyi.video.ppq.camcorder.IRecordStatusListener;
import com.iqiyi.video.ppq.camcorder.TextureMovieEncoder;
import com.iqiyi.video.ppq.camcorder.VersionUtils;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.Texture2dProgram;
import com.iqiyi.video.virtualdresser.VdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ppq.encoder.EglObject;

/**
 * Renderer object for our GLSurfaceView.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

    static final String TAG = "CameraSurfaceRenderer";

    /**
     * True selects the single-slider path in onDrawFrame, where beautyLevel drives level, lighten
     * and contrast. setBeautyLevel sets it; the skin, eye and face setters clear it.
     */
    private boolean beautyLevelMode; //是否为单个美颜mask控制
    private int beautyLevel; // 用于单个美颜
    private int skinLevel; //用于 美白
    /**
     * Only read on the non-beauty path. 0 renders mBeautyFilter2 alone at strength 1.0. 1 renders
     * mCurrentFilter alone. Any other value blends mCurrentFilter with mBeautyFilter2 and passes
     * the value as the strength.
     */
    private float filterStrength; //用于 美白或者2个美白特效的中间过渡带
    private int eyeLevel; //用于 大眼
    private int faceLevel; //用于 瘦脸
    private int slimmingFaceLevel; //用于 小脸
    private int slimmingFaceDirection; //用于 小脸 参数 0,1,2,3 无/顺/逆/try
    /**
     * Gates the lazy VdHelper GL init, adds 2 to the GpuFilterManager creation flag, and makes
     * every filtered frame report detect_result to playerListener.
     */
    private boolean faceDetectEnabled;
    /**
     * Chooses the beauty getFrame path, adds 1 to the filter manager flag, is required for zoom,
     * and enables first-frame recording compensation in onSurfaceCreated.
     */
    private boolean beautyEnabled;
    /**
     * Applied as the back stream program's texture size on the next drawn frame after
     * cropSizeChanged is set.
     */
    private int cropWidth;
    private int cropHeight;

    /**
     * Read in onSurfaceCreated to load the logo file. It is read again when captureBmp arrives, to
     * decide whether that file logo texture must be deleted first.
     */
    public void setLogoEnabled(boolean logoEnabled) {
        this.logoEnabled = logoEnabled;
    }

    /**
     * logoLoaded turns true once captureBmp has been uploaded as the logo texture, so the bitmap
     * is uploaded only one time.
     */
    private boolean logoEnabled;
    private boolean logoLoaded;

    /**
     * When false, onDrawFrame still latches both SurfaceTextures but renders, records and displays
     * nothing.
     */
    public void enableDrawing(boolean drawingEnabled) {
        mDrawingEnabled = drawingEnabled;
    }

    /**
     * Stores the filter's name string; the next frame passes it to GpuFilterManager.getFrame.
     */
    public void setFilter(CameraFilter filter) {
        mCurrentFilter = FilterUtil.getFilterName(filter);
    }

    /**
     * mBeautyFilter is snapshotted once per frame and passed as the last getFrame argument.
     * mBeautyFilterName is passed to switchToBeautyFilter on the non-beauty path.
     */
    private String mBeautyFilter;
    private String mBeautyFilterName;

    /**
     * Post-multiplies onto the existing mRotationMatrix, so calls accumulate: two calls with 90
     * give a 180 degree turn. Each turn pivots on the texture center (0.5, 0.5). mRotation keeps
     * only the last value, for margin and overlay sizing.
     */
    public void setRotation(int rotation) {
        mRotation = rotation;
        Matrix.translateM(mRotationMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(mRotationMatrix, 0, rotation, 0, 0, 1);
        Matrix.translateM(mRotationMatrix, 0, -0.5f, -0.5f, 0f);
    }

    /**
     * Copied into the EncoderConfig when recording starts, so later changes do not reach a running
     * recording.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
    /**
     * Passed into the EncoderConfig at recording start, in both the file and the stream variant.
     */
    public void setEncoderPath(String path){
        mEncoderPath = path;
    }
    private String mEncoderPath;

    private String mWhitenLUT;
    /**
     * Handed to the filter manager on every non-animation frame, so a new path takes effect on the
     * next frame.
     */
    public void setWhitenLutPath(String path){
        mWhitenLUT = path;
    }

    /**
     * set single beauty level
     * @param level
     */
    public void setBeautyLevel(int level){
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0. The separate skin, eye and face
        // levels are zeroed so they do not carry into single mode.
        beautyLevel = Math.min(100, Math.max(0, level));
        beautyLevelMode = true;
        skinLevel = 0;
        eyeLevel = 0;
        faceLevel = 0;
    }

    private boolean mFlipMode;
    /**
     * Stored only; onDrawFrame reads it once per frame into a local.
     */
    public void setFlipMode(boolean flipMode) {
        mFlipMode = flipMode;
        Log.e(TAG, "setFlipFlag, mFlipMode: " + mFlipMode);
    }

    public boolean isFlipMode() {
        return mFlipMode;
    }

    /**
     * skin level 接口
     * @param level
     */
    public void setSkinLevel(int level){
        // Clamped to 0..100. Leaving single mode resets beautyLevel to 1, which is the level the
        // non-beauty branch of onDrawFrame passes to getFrame.
        skinLevel = Math.min(100, Math.max(0, level));
        beautyLevelMode = false;
        beautyLevel = 1;
    }

    /**
     * eye level 接口
     * @param level
     */
    public void setEyeLevel(int level){
        // Clamped to 0..100. On the beauty path this value is sent to the filter manager as the
        // lighten level, not as a separate eye parameter.
        eyeLevel = Math.min(100, Math.max(0, level));
        beautyLevelMode = false;
        beautyLevel = 1;
    }

    /**
     * face level 接口
     * @param level
     */
    public void setFaceLevel(int level){
        // Clamped to 0..100. On the beauty path this value is sent as the contrast level.
        faceLevel = Math.min(100, Math.max(0, level));
        beautyLevelMode = false;
        beautyLevel = 1;
    }

    public void setSlimmingFaceLevel(int level){
        // Not clamped; it is passed unchanged to the filter manager on each beauty frame.
        slimmingFaceLevel = level;
    }
    public void setSlimmingFaceDirection(int direction){
        // Passed unchanged to the filter manager on each beauty frame; the field comment lists the
        // accepted values.
        slimmingFaceDirection = direction;
    }

    /**
     * face detect 接口
     * @param enabled
     */
    public void setFaceDetectEnabled(boolean enabled){
        // Takes part in the filter manager's flag only if set before the first filtered frame,
        // because the manager is built once and never rebuilt here.
        this.faceDetectEnabled = enabled;
    }

    /**
     * stopRequested is read and written under this object's monitor because requestStop may run
     * off the GL thread. vdInitialized is only touched on the GL thread.
     */
    private boolean stopRequested;
    private boolean vdInitialized;
    /**
     * In the code shown here, the only effect is that VdHelper GL init will no longer start on
     * later frames.
     */
    public void requestStop() {
        synchronized (this) {
            stopRequested = true;
        }
    }

    private boolean isStopRequested() {
        synchronized (this) {
            return stopRequested;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");

        //get GPU model early
        VersionUtils.setGPUModel(unused.glGetString(GL10.GL_RENDERER));
        //add for face detect to compensation first frame
        if(beautyEnabled && isFaceDetected()){
            // The face was already detected with beauty on, so recording is forced on and the flag
            // is cleared so this happens once. mRecordingStatus is left as it was; if it is OFF,
            // the next frame starts a new recording.
            mRecording = true;
            setFaceDetected(false);
        }else {
            // Otherwise the renderer mirrors the encoder. If the encoder is still recording across
            // a surface re-creation, RESUMED makes the next frame re-point it at the new EGL
            // context instead of starting again.
            mRecording = mVideoEncoder.isRecording();
            if (mRecording) {
                mRecordingStatus = RECORDING_RESUMED;
            } else {
                mRecordingStatus = RECORDING_OFF;
            }
        }

        // Camera-sized 2D target for the main external stream. Its texture id is given to
        // GpuFilterManager as the source image.
        mFullScreenCamera2D = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_FILT));
        mCamera2dTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mCamera2dFrameBufferId = GlUtil.genFrameBuffer(mCamera2dTextureId);

        /**h blur, inputTexWidth inputTexHeight*/
        mFullScreenBeautyH = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_V_GUASS));
        // The two blur targets are ping-ponged by the ending animation; the last pass leaves its
        // result in mBeautyHTextureId.
        mBeautyHTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mBeautyHFrameBufferId = GlUtil.genFrameBuffer(mBeautyHTextureId);

        /**v blur, h img, width height */
        mFullScreenBeautyV = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_H_GUASS));
        mBeautyVTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mBeautyVFrameBufferId = GlUtil.genFrameBuffer(mBeautyVTextureId);

        // Mask-sized target that receives the back stream or the thumbnail. The overlay programs
        // sample it as their second input.
        mBlurTextureId = GlUtil.genTexture2D(maskWidth, maskHeight);
        mBlurFrameBufferId = GlUtil.genFrameBuffer(mBlurTextureId);

        // mAnimationTextureId holds each frame's overlay composite, which the display, the encoder
        // copy and the animation blur all read.
        mFullScreenAnimationOverlay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY_WITH_ANIMATION));
        mAnimationTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mAnimationFrameBufferId = GlUtil.genFrameBuffer(mAnimationTextureId);

        mFullScreenPassThrough = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

        // mOverlayFrameBufferId receives a plain copy of the filtered frame on each player-wait
        // frame.
        mFullScreenOverlay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
        mOverlayTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mOverlayFrameBufferId = GlUtil.genFrameBuffer(mOverlayTextureId);

        // Encoder input texture: mSurfaceTexture is built on this id and handed to frameAvailable
        // with each submitted frame.
        mFilterTextureId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mFilterFrameBufferId = GlUtil.genFrameBuffer(mFilterTextureId);
        mSurfaceTexture = new SurfaceTexture(mFilterTextureId);
        mFullScreenCopy = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        // mFullScreenForDisplay is the only program whose margins updateMargins changes, so only
        // the screen blit is letterboxed.
        mFullScreenForDisplay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

        // GpuFilterManager renders into this framebuffer, because getFrame receives
        // mFilterInputFrameBufferId. Its texture is the filtered frame used by every later stage.
        mFilterInputTexId = GlUtil.genTexture2D(textureWidth, textureHeight);
        mFilterInputFrameBufferId = GlUtil.genFrameBuffer(mFilterInputTexId);

        // Create SurfaceTextures with external textures in this OpenGL context, one for
        // the camera and one for the player.
        mFullScreenCamera = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        // External OES texture for the main stream, sampled by mFullScreenCamera.
        mCameraTextureId = mFullScreenCamera.createTextureObject();

        //add logo load
        if(logoEnabled)
            mLogoTexId = GlUtil.genTexture2D("/sdcard/logo.png");

        // Second external texture for the back stream, with its own program so its texture size
        // can follow the crop size.
        mFullScreenCameraBack = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        mCameraTextureBackId = mFullScreenCameraBack.createTextureObject();

        // Each SurfaceTexture wraps one external texture. The back one goes to playerView, the
        // main one to playerListener, and both are latched at the top of every frame.
        mSurfaceTextureBack = new SurfaceTexture(mCameraTextureBackId);
        mSurfaceTexture2 = new SurfaceTexture(mCameraTextureId);

        playerView.onGLSurfaceCreatedListener(mSurfaceTextureBack); // player surfaceTexture
        playerListener.onGLSurfaceCreatedListener(mSurfaceTexture2);

        // Zoom is reset on each new surface as well as on each size change.
        mZoomFactor = 1;
    }

    public void setZoom(float zoomFactor) {
        // Clamped to 1..4: 0.5 becomes 1 and 6 becomes 4. isZoomed still ignores it unless beauty
        // is enabled.
        mZoomFactor = Math.max(1, Math.min(4, zoomFactor));
    }

    public float getMaxZoom() {
        // Matches the upper clamp in setZoom.
        return 4.0f;
    }

    private boolean isZoomed() {
        // Zoom also does not apply in animation mode, because that branch draws the camera without
        // the zoom matrix.
        return beautyEnabled && mZoomFactor > 1;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        // Margins need the texture size and are recomputed on the next drawn frame.
        // updateOverlaySize clears mOverlayCreated, so the overlay-sized buffers are rebuilt
        // lazily on the GL thread.
        mViewSizeChanged = true;
        mViewWidth = width;
        mViewHeight = height;
        mZoomFactor = 1;
        mOverlayNeeded = false;
        updateOverlaySize();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        boolean flipMode = isFlipMode();
        String beautyFilter = mBeautyFilter;

        // VdHelper GL init runs once, lazily on the GL thread, on the first frame with face
        // detection on. A pending stop request prevents it.
        if (faceDetectEnabled && !vdInitialized && !isStopRequested()) {
            VdHelper.vdGLInitiaize();
            vdInitialized = true;
        }

        // Latch the latest frame.  If there isn't anything new, we'll just re-use whatever
        // was there before.
        mSurfaceTexture2.updateTexImage();
        // Both streams are latched on every call, even with drawing disabled, so their textures
        // always hold the newest frame.
        mSurfaceTextureBack.updateTexImage();

        // Boot-relative clock in nanoseconds; it is both the encoder timestamp and the frame-rate
        // limiter's clock.
        long timestamp = SystemClock.elapsedRealtimeNanos();

        if (mDrawingEnabled) {
            boolean drop = false;
            // Rate limiting for the encoder only: dropped frames are still rendered and displayed.
            // A non-positive interval disables it.
            if (mFrameIntervalNs > 0) {
                //count frame interval
                if (mStartRecordTime == -1) {
                    // Start is -1 after a reset, so the first frame opens a window. Its count of 0
                    // is raised to 1 below, and that frame is kept.
                    mStartRecordTime = timestamp;
                    mNextRecordTime = mStartRecordTime + mFrameIntervalNs;
                    mFrameCount = 0;
                }
                // With a 33,333,333 ns interval, a frame 10 ms into the window raises the count to
                // 2 and is dropped. A frame past next shifts the window by one interval and is
                // kept. After a long gap the window catches up one interval per frame, so each
                // frame in the gap is kept.
                if (timestamp > mNextRecordTime) {
                    mStartRecordTime += mFrameIntervalNs;
                    mNextRecordTime = mStartRecordTime + mFrameIntervalNs;
                    mFrameCount = 1;
                } else {
                    mFrameCount++;
                }
                if (mFrameCount > 1) {
                    drop = true;
                }
            }

            // One-shot swap of the logo for captureBmp. The file logo texture is deleted only if
            // logoEnabled says it was loaded.
            if(captureBmp != null && !logoLoaded){
                if(logoEnabled)
                    GlUtil.deleteTexture2D(mLogoTexId);
                mLogoTexId = GlUtil.genTexture2D(captureBmp);
                logoLoaded = true;
            }

            // Recording state machine: OFF starts a new encoder session, RESUMED re-shares the
            // current EGL context, and ON does nothing.
            if (mRecording) {
                switch (mRecordingStatus) {
                    case RECORDING_OFF:
                        Log.d(TAG, "START recording");
                        // Unless player waiting is disabled, the encoder waits for the player
                        // until a later frame sees playerView finished.
                        if(!mPlayerWaitDisabled)
                            mVideoEncoder.setNeedWaitPlayer(true);
                        // A File output takes precedence over the two streams. The stereo and
                        // zero-input options are applied only on the file path. The current EGL
                        // context is shared so the encoder can read this thread's textures.
                        if (mOutputFile != null) {
                            mVideoEncoder.ForcedStereoChannel(mForcedStereo);
                            mVideoEncoder.ForceRemoveZeroInput(mForceRemove);
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mOutputFile, textureWidth, textureHeight,
                                    mOrientation, mEncoderPath, EglObject.eglGetCurrentContext()));
                        }else {
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mOutputFileStream, mOutputFileStream2, textureWidth, textureHeight,
                                    mOrientation, mEncoderPath, EglObject.eglGetCurrentContext()));
                        }
                        mRecordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_RESUMED:
                        Log.d(TAG, "RESUME recording");
                        // The recording continued across a surface re-creation, so only the shared
                        // context needs replacing.
                        mVideoEncoder.updateSharedContext(EglObject.eglGetCurrentContext());
                        mRecordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_ON:
                        break;
                    default:
                        // Any status other than the three constants is a hard failure on the GL
                        // thread.
                        throw new RuntimeException("unknown status " +
                                mRecordingStatus);
                }
            } else {
                // When recording has been turned off, this only logs; the status is not changed
                // here.
                switch (mRecordingStatus) {
                    case RECORDING_ON:
                    case RECORDING_RESUMED:
                        Log.d(TAG, "STOP recording");
                        break;
                    case RECORDING_OFF:
                        break;
                    default:
                        throw new RuntimeException("unknown status " +
                                mRecordingStatus);
                }
            }


            // Nothing is drawn until a positive video size is known, because the aspect correction
            // divides by videoHeight.
            if (videoWidth > 0 && videoHeight > 0) {
                // Texture sizes are pushed to the programs only when their change flags are set,
                // then the flags are cleared.
                if (mTexSizeChanged) {
                    mFullScreenCamera.getProgram().setTexSize(videoWidth, videoHeight);
                    mTexSizeChanged = false;
                }

                if (cropSizeChanged){
                    mFullScreenCameraBack.getProgram().setTexSize(cropWidth,cropHeight);
                    cropSizeChanged = false;
                }

                // Update the display margins for the size difference between
                // texture size and view size
                if (mViewSizeChanged) {
                    // Deferred until here because it needs the current texture size and rotation
                    // together with the new view size.
                    updateMargins();
                    mViewSizeChanged = false;
                }

                // The main stream's transform is cropped to the texture aspect. The back stream's
                // transform is used as is.
                mSurfaceTexture2.getTransformMatrix(mTmpMatrix2);
                applyAspectCorrection(mTmpMatrix2);

                mSurfaceTextureBack.getTransformMatrix(mTmpMatrix1);

                // Normal path: main stream to the camera texture, back stream or thumbnail to the
                // blur texture, filter manager to the filter input texture.
                if (!mAnimationMode) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCamera2dFrameBufferId);
                    if (isZoomed()) {
                        // sampling from center
                        Matrix.setIdentityM(mZoomMatrix, 0);
                        // The identity matrix is scaled by the zoom factor on x and y only, so 2
                        // gives scale (2, 2, 1), and is passed ahead of the texture transform.
                        Matrix.scaleM(mZoomMatrix, 0, mZoomFactor, mZoomFactor, 1);
                        mFullScreenCamera.drawFrame(mZoomMatrix, mCameraTextureId, mTmpMatrix2, textureWidth, textureHeight);
                    } else {
                        mFullScreenCamera.drawFrame(mCameraTextureId, mTmpMatrix2, textureWidth, textureHeight);
                    }

                    // Once the player finishes, an empty path queues removal of the thumbnail on
                    // this same frame.
                    if (playerView.isFinished()) {
                        setThumbnailPath("");
                    }
                    // Handles a queued path change once. An empty path only frees the old texture;
                    // any other path replaces it with a texture loaded from that file. The path
                    // cannot be null here, because setThumbnailPath rejects null.
                    if(mVideoThumbnailTriger){
                        if (mVideoThumbnailPath.equalsIgnoreCase("")) {
                            if(mVideoThumbnailTextureLoaded){
                                mVideoThumbnailTextureLoaded = false;
                                GlUtil.deleteTexture2D(mVideoThumbnailTextureId);
                            }
                        }else {
                            if (mVideoThumbnailTextureLoaded) {
                                mVideoThumbnailTextureLoaded = false;
                                GlUtil.deleteTexture2D(mVideoThumbnailTextureId);
                            }
                            Log.d(TAG, " mVideoThumbnailTextureId, videoThumbnailPath: " + mVideoThumbnailPath);
                            mVideoThumbnailTextureId = GlUtil.genTexture2D(mVideoThumbnailPath);
                            mVideoThumbnailTextureLoaded = true;
                        }
                        mVideoThumbnailTriger = false;
                    }
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBlurFrameBufferId);
                    if(mVideoThumbnailTextureLoaded){
                        // Flips the thumbnail vertically about v = 0.5: the translate, the 180
                        // degree x-axis rotation and the translate back map v = 0 to 1.
                        Matrix.setIdentityM(mVideoThumbnailMatrix, 0);
                        Matrix.translateM(mVideoThumbnailMatrix, 0, 0, 0.5f, 0);
                        Matrix.rotateM(mVideoThumbnailMatrix, 0, 180, 1, 0, 0);
                        Matrix.translateM(mVideoThumbnailMatrix, 0, 0, -0.5f, 0);

                        mFullScreenPassThrough.drawFrame(mVideoThumbnailTextureId, mVideoThumbnailMatrix, maskWidth, maskHeight);
                    }else {
                        mFullScreenCameraBack.drawFrame(mCameraTextureBackId, mTmpMatrix1, maskWidth, maskHeight);
                    }

                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterInputFrameBufferId);

                    // Built lazily on the first filtered frame. The flag adds 1 for beauty and 2
                    // for face detection, so both give 3. Later changes to those flags do not
                    // rebuild it.
                    if(mFilterManager == null){
                        int flag = 0;
                        if(beautyEnabled) {flag += 1;}
                        if(faceDetectEnabled) {flag += 2;}
                        mFilterManager = new GpuFilterManager(mBeautyFilterFolder, textureWidth, textureHeight, mCamera2dTextureId, flag);
                    }

                    // Quality is evaluated only while recording with a positive threshold not yet
                    // reached. The first such frame starts the clock, because the time must be
                    // negative. After that, at most one frame per elapsed second is evaluated,
                    // e.g. the first frame after T+1000 ms. Every other frame turns the evaluator
                    // off.
                    boolean qe = mRecording && mImageQualityThreshold > 0 && !mQualityReached && mImageQualityTime < 0;
                    if(qe){
                        mImageQualityTime = System.currentTimeMillis();
                        mFilterManager.setQualityEvaluator(true);
                    }else if(mRecording && mImageQualityThreshold > 0 && !mQualityReached && System.currentTimeMillis() - mImageQualityTime > 1000){
                        mImageQualityTime = System.currentTimeMillis();
                        qe = true;
                        mFilterManager.setQualityEvaluator(qe);
                    }
                    else {
                        mFilterManager.setQualityEvaluator(false);
                    }
                    mFilterManager.setWhitenLut(mWhitenLUT);
                    if(beautyEnabled) {
                        // In single mode, a level of 50 gives lighten 40, contrast 20 and level
                        // 50. In separate mode eye maps to lighten, face to contrast and skin to
                        // level.
                        int lightenLevel = 0;
                        int contrastLevel = 0;
                        int level = 0;
                        if(beautyLevelMode){
                            level = beautyLevel;
                            lightenLevel = (int)(beautyLevel * 0.8);
                            contrastLevel = (int)(beautyLevel * 0.4);
                        }else {
                            lightenLevel = eyeLevel;
                            contrastLevel = faceLevel;
                            level = skinLevel;
                        }
                        mFilterManager.setLightenLevel(lightenLevel);
                        mFilterManager.setContrastLevel(contrastLevel);
                        mFilterManager.setSlimmingFaceDirection(slimmingFaceDirection);
                        mFilterManager.setSlimmingFaceLevel(slimmingFaceLevel);
                        mFilterManager.setFilterAdjuster(filterAdjuster1, null);
                        // Beauty path: one filter, no second filter, full strength, drawn into the
                        // filter input framebuffer.
                        mFilterManager.getFrame(mCurrentFilter, "",1.0f, mFilterInputFrameBufferId, level, beautyFilter);
                    }else {
                        // With strength 0 this uses adjusters (2, null) and filter mBeautyFilter2
                        // alone at 1.0. With 1 it uses (1, null) and mCurrentFilter alone. With
                        // 0.3 it uses (1, 2) and blends mCurrentFilter with mBeautyFilter2 at 0.3.
                        mFilterManager.switchToBeautyFilter(mBeautyFilterName);
                        mFilterManager.setFilterAdjuster((filterStrength == 0) ? filterAdjuster2: filterAdjuster1,
                                (filterStrength == 0 || filterStrength == 1)? null : filterAdjuster2);
                        mFilterManager.getFrame((filterStrength == 0)? mBeautyFilter2 : mCurrentFilter,
                                (filterStrength == 0 || filterStrength == 1)? "" : mBeautyFilter2,
                                (filterStrength == 0) ? 1.0f : filterStrength, mFilterInputFrameBufferId, beautyLevel, beautyFilter);
                    }

                    // The variance is read only on frames where evaluation was enabled. Crossing
                    // the threshold sets mQualityReached, which stops all further evaluation.
                    if(qe){
                        float quality = mFilterManager.getFloat("image_quality_variance");
                        Log.d(TAG, " quality in VideoCamera: "+quality+ " mImageQualityThreshold: "+mImageQualityThreshold);
                        if(quality > mImageQualityThreshold){
                            mQualityReached = true;
                        }
                    }
                    // A threshold of zero or less counts as reached at once, so evaluation never
                    // starts.
                    if(mImageQualityThreshold <= 0 && !mQualityReached){
                        Log.d(TAG, " mImageQualityThreshold is zero ");
                        mQualityReached = true;
                    }
                    if(faceDetectEnabled) {
                        // The result is sent on every filtered frame; only the value 2 is reported
                        // as a detected face.
                        int code = mFilterManager.getInt("detect_result");
                        playerListener.sendFaceDetected(code == 2);
                    }
                }else{
                    //draw to preview frame buff
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mCamera2dFrameBufferId);
                    // Animation mode refreshes only the camera texture. The filter input texture
                    // keeps the last filtered frame, which the ending animation then uses.
                    mFullScreenCamera.drawFrame(mCameraTextureId, mTmpMatrix2, textureWidth, textureHeight);
                }

                // The filtered frame is the source for both branches below.
                int currentTextureId = mFilterInputTexId;
                // Player-wait path: builds the overlay composite, may run the ending animation,
                // and encodes and displays the composite. The other branch encodes and displays
                // the filtered frame directly.
                if (!mPlayerWaitDisabled) {
                    // Draw texture overlay filter
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOverlayFrameBufferId);
                    mFullScreenCopy.drawFrame(mFilterInputTexId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                    // Draw texture animation overlay filter
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mAnimationFrameBufferId);
                    // Positions the mask texture inside the frame with fixed y scale and offset
                    // constants, for the composite below.
                    Matrix.setIdentityM(mOverlayMatrix, 0);
                    Matrix.scaleM(mOverlayMatrix, 0, 1.0f, 3.14074f, 0);
                    Matrix.translateM(mOverlayMatrix, 0, 0f, -0.681604f, 0);

                    // Combines the filtered frame with the blur texture into mAnimationTextureId,
                    // the composite used by display, capture, encoder and animation.
                    mFullScreenOverlay.drawFrame(mFilterInputTexId, mBlurTextureId, GlUtil.IDENTITY_MATRIX, mOverlayMatrix, textureWidth, textureHeight);
                    // Allocates the overlay-sized program and target pair once per size change,
                    // using the size computed by updateOverlaySize.
                    if (mOverlayNeeded && !mOverlayCreated) {
                        if (mOverlayCreated) {
                            GlUtil.deleteTexture2D(mOverlayTextureId2);
                            GlUtil.deleteFrameBuffer(mOverlayFrameBufferId2);
                            GlUtil.deleteTexture2D(mOverlayTextureId3);
                            GlUtil.deleteFrameBuffer(mOverlayFrameBufferId3);
                        }

                        mFullScreenOverlay2 = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY));
                        mOverlayTextureId2 = GlUtil.genTexture2D(mOverlayWidth, mOverlayHeight);
                        mOverlayFrameBufferId2 = GlUtil.genFrameBuffer(mOverlayTextureId2);

                        mFullScreenPassThrough2 = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
                        mOverlayTextureId3 = GlUtil.genTexture2D(mOverlayWidth, mOverlayHeight);
                        mOverlayFrameBufferId3 = GlUtil.genFrameBuffer(mOverlayTextureId3);

                        mOverlayCreated = true;
                    }
                    boolean finished = false;
                    mAnimationStarted = false;
                    // animTs advances 40000 per animation frame and is measured against the
                    // encoder's filled audio length. It starts at -250000, so the first frames add
                    // no audio.
                    long animTs = -250000L;
                    int tailCount = 0;
                    // The whole ending animation runs inside this one onDrawFrame call and blocks
                    // the GL thread. The loop ends on the break below or when either flag is
                    // cleared.
                    while (mAnimationRunning && mAnimationMode) {
                        //create a frame and execute blur for animation
                        if (!mAnimationStarted) {
                            // First iteration only: six alternating blur passes, three of each
                            // program, leave the blurred composite in mBeautyHTextureId. A 250 ms
                            // pause follows.
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyVFrameBufferId);
                            mFullScreenBeautyV.drawFrame(mAnimationTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyHFrameBufferId);
                            mFullScreenBeautyH.drawFrame(mBeautyVTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyVFrameBufferId);
                            mFullScreenBeautyV.drawFrame(mBeautyHTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyHFrameBufferId);
                            mFullScreenBeautyH.drawFrame(mBeautyVTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyVFrameBufferId);
                            mFullScreenBeautyV.drawFrame(mBeautyHTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBeautyHFrameBufferId);
                            mFullScreenBeautyH.drawFrame(mBeautyVTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                            mAnimationStarted = true;

                            try {
                                Thread.sleep(250);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Draw the blurred frame with the animated logo overlay into the encoder input buffer.
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterFrameBufferId);
                        // Flips vertically, then scales and shifts the logo with the flat overlay
                        // parameters, for the animated overlay draw.
                        Matrix.setIdentityM(mOverlayMatrix2, 0);
                        //must reverse verti here
                        Matrix.rotateM(mOverlayMatrix2, 0, 180, 1, 0, 0);

                        Matrix.scaleM(mOverlayMatrix2, 0, mOverlayFlatScaleX, mOverlayFlatScaleY, 0);
                        Matrix.translateM(mOverlayMatrix2, 0, -mOverlayFlatTranslateX, -mOverlayFlatTranslateY, 0f);

                        //add logo
                        mFullScreenAnimationOverlay.drawFrame(mBeautyHTextureId, mLogoTexId, GlUtil.IDENTITY_MATRIX,
                                mOverlayMatrix2, textureWidth, textureHeight, mAnimationA, mAnimationB, mAnimationTextureId);

                        // A ramps up to just past 1, then B ramps down to 0, each by 80 / (fps *
                        // 1000) per frame. At 25 fps that is 0.0032, about 313 frames per ramp. A
                        // frame rate of 0 makes the step infinite, so both ramps end on the first
                        // frame.
                        if (mAnimationA <= 1.f) {
                            mAnimationA = mAnimationA + 80.0f / (mFrameRate * 1e3f);
                        }

                        if (mAnimationA >= 1.0f && mAnimationB > 0.f) {
                            mAnimationB = mAnimationB - 80.0f / (mFrameRate * 1e3f);
                        }

                        // Once B reaches 0, every later iteration counts one tail frame.
                        if (mAnimationB <= 0) {
                            finished = true;
                        }

                        if (finished) {
                            ++tailCount;
                        }

                        // Drawing must be complete before the encoder thread reads the texture
                        // through the shared context.
                        GLES20.glFinish();
                        //send texture and pts to encode
                        mVideoEncoder.setTextureId(mFilterTextureId);
                        mVideoEncoder.setPtsSub(40000L);
                        mVideoEncoder.frameAvailable(mSurfaceTexture, timestamp);

                        // Audio is added in batches: whenever animTs passes the filled length, one
                        // batch is filled and that length subtracted. With a length of 20000, the
                        // seventh frame gives 30000, fills once and leaves 10000. The length must
                        // be positive once animTs turns positive, or this inner loop does not end.
                        long audioSize = mVideoEncoder.getFilledAudioLength();
                        animTs += 40000L;
                        while (animTs > audioSize) {
                            mVideoEncoder.fillBatchAudioData();
                            animTs -= audioSize;
                        }
                        // The threshold is mMaxDuration * 1000 / 30 tail frames, so 3 gives 100.
                        // The loop then waits 1 s, polls dataIsDone up to five times at 100 ms,
                        // notifies the listener with 0 and clears both flags.
                        if (mAnimationMode && mEncodingDone && tailCount > mMaxDuration * 1e3f / 30.0f) { // assuming 30fps finish
                            Log.d(TAG, "waiting for encoding done");
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "checking mVideoEncoder.dataIsDone");
                            int count = 0;

                            while (!mVideoEncoder.dataIsDone() && count < 5) {

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ++count;
                            }
                            Log.d(TAG, "mVideoEncoder dataIsDone: " + mVideoEncoder.dataIsDone() + " count: " + count);

                            if (mStatusListener != null)
                                mStatusListener.onFinishEndingAnimation(0);
                            mAnimationRunning = false;
                            mEncodingDone = false;
                            break;
                        }
                    }

                    // Outside animation the ramps are reset to A = 0, B = 1 for the next run, and
                    // the composite is copied into the encoder texture.
                    if (!mAnimationMode) {
                        mAnimationA = 0;
                        mAnimationB = 1;

                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterFrameBufferId);
                        mFullScreenPassThrough.drawFrame(mAnimationTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);
                        GLES20.glFinish();

                        // Reads from the framebuffer still bound, the encoder copy, after glFinish
                        // has completed it.
                        captureBitmap(textureWidth, textureHeight);

                        // Only frames the limiter kept are submitted. Player waiting is released
                        // here once playerView reports finished.
                        if(!drop) {
                            if(playerView.isFinished() && !mPlayerWaitDisabled) //need stop mWaitPlayer
                                mVideoEncoder.setNeedWaitPlayer(false);
                            mVideoEncoder.setTextureId(mFilterTextureId);
                            mVideoEncoder.frameAvailable(mSurfaceTexture, timestamp);
                        }
                    }

                    //apply additional size filter to preview
                    GLES20.glFinish(); // flush multi thread GL context
                    // With a view aspect that differs from the texture's, the filtered frame is
                    // rotated into an overlay-sized target and combined with the blur texture. The
                    // result is blitted to the screen. Without such a difference, the composite is
                    // shown with the rotation matrix and margins.
                    if (mOverlayNeeded) {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOverlayFrameBufferId3);
                        mFullScreenForDisplay.drawFrame(currentTextureId, mRotationMatrix,mOverlayWidth, mOverlayHeight);

                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOverlayFrameBufferId2);
                        Matrix.setIdentityM(mOverlayMatrix, 0);
                        Matrix.scaleM(mOverlayMatrix, 0, mOverlayScaleX, mOverlayScaleY, 0);
                        // The y offset is taken from the top edge as 1 minus mOverlayTranslateY,
                        // while x is shifted by mOverlayTranslateX directly.
                        Matrix.translateM(mOverlayMatrix, 0, -mOverlayTranslateX, -(1.0f - mOverlayTranslateY), 0);
                        mFullScreenOverlay2.drawFrame(mOverlayTextureId3, mBlurTextureId, GlUtil.IDENTITY_MATRIX, mOverlayMatrix, mOverlayWidth, mOverlayHeight);

                        // Blit to display
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        mFullScreenPassThrough2.drawFrame(mOverlayTextureId2, GlUtil.IDENTITY_MATRIX, mViewWidth, mViewHeight);

                    } else {
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                        mFullScreenForDisplay.drawFrame(mAnimationTextureId, mRotationMatrix, mViewWidth, mViewHeight);
                    }

                    GlUtil.checkGlError("draw finished");
                } else {
                    GLES20.glFinish();

                    // Copies the filtered frame into the encoder texture only for kept frames. A
                    // dropped frame leaves the last submitted image, which the screen blit below
                    // then shows again.
                    if (!drop) {
                        if(playerView.isFinished() && !mPlayerWaitDisabled) //need stop mWaitPlayer
                            mVideoEncoder.setNeedWaitPlayer(false);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterFrameBufferId);
                        mFullScreenCopy.drawFrame(currentTextureId, GlUtil.IDENTITY_MATRIX, textureWidth, textureHeight);

                        mVideoEncoder.setTextureId(mFilterTextureId);
                        mVideoEncoder.frameAvailable(mSurfaceTexture, timestamp);
                    }

                    // Blit to display
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    mFullScreenForDisplay.drawFrame(mFilterTextureId, mRotationMatrix, mViewWidth, mViewHeight);
                }
            } else {
                Log.i(TAG, "Drawing before incoming texture size set; skipping");
            }
        }
    }

    private void captureBitmap(int textureWidth, int textureHeight) {
        // One-shot per request. The flag is cleared after the bitmap is sent, so each request
        // yields one capture.
        if (doCapture) {
            // The buffer takes 4 bytes per RGBA pixel: 720 x 1280 needs 3,686,400 bytes, plus an
            // int array of the same pixel count.
            ByteBuffer bb = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4);
            GLES20.glReadPixels(0, 0, textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
            bb.rewind();
            int[] data = new int[textureWidth * textureHeight];
            // flip vertically while converting RGBA to ARGB
            for(int y = 0; y < textureHeight; ++y) {
                for (int x = 0 ; x <textureWidth; ++x) {
                    // GL rows start at the bottom, so output row 0 reads source row height - 1.
                    int pos = (textureHeight - 1 - y)*textureWidth*4+x*4;
                    int r = bb.get(pos);
                    int g = bb.get(pos+1);
                    int b = bb.get(pos+2);
                    int a = bb.get(pos+3);
                    // Bytes are signed, so each is masked with 0xff: 0x80 reads as -128 and
                    // becomes 128. RGBA bytes 12 34 56 FF pack to ARGB 0xFF123456.
                    int pp = ((a&0xff)<<24) + ((r&0xff)<<16)+ ((g&0xff)<<8) + (b&0xff);
                    data[y*textureWidth+x] = pp;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(
                    data, textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            playerListener.sendFrameCaptured(bmp);
            doCapture = false;
        }
    }

    private void applyAspectCorrection(float[] matrix) {
        // Only called after both video dimensions are checked positive. Equal ratios leave the
        // matrix untouched, by exact float comparison.
        float videoSizeRatio = 1f * videoWidth / videoHeight;
        float viewRatio = 1f * textureWidth / textureHeight;
        if (videoSizeRatio != viewRatio) {
            if (videoSizeRatio < viewRatio) {
                Matrix.translateM(matrix, 0, 0f, 0.5f, 0f);
                Matrix.scaleM(matrix, 0, 1f, videoSizeRatio / viewRatio, 1f);
                Matrix.translateM(matrix, 0, 0f, -0.5f, 0f);
            } else {
                // Video wider than the texture: x is scaled about the center. A 1280x720 video
                // (1.778) on a 720x1280 texture (0.5625) samples the central 0.5625 / 1.778, about
                // 32% of its width.
                Matrix.translateM(matrix, 0, 0.5f, 0f, 0f);
                Matrix.scaleM(matrix, 0, viewRatio / videoSizeRatio, 1f, 1f);
                Matrix.translateM(matrix, 0, -0.5f, 0f, 0f);
            }
        }
    }

    private void updateMargins() {
        // The texture ratio is inverted for 90 and 270 degree rotations before it is compared with
        // the view ratio.
        float viewSizeRatio = 1f * textureWidth / textureHeight;
        if (mRotation == 90 || mRotation == 270) {
            viewSizeRatio = 1f / viewSizeRatio;
        }

        float videoSizeRatio = 1f * mViewWidth / mViewHeight;

        // A 720x1280 texture on a 1080x2160 view compares 0.5625 with 0.5 and takes the second
        // branch: margin (0.5625 / 0.5 - 1) * 0.5 = 0.0625, applied negatively to the last two
        // edges. Equal ratios set no margin, so earlier margins stay.
        if (viewSizeRatio < videoSizeRatio) {
            float margin = (videoSizeRatio / viewSizeRatio - 1f) * 0.5f;
            mFullScreenForDisplay.setMargin(-margin, -margin, 0, 0);
        } else if (viewSizeRatio > videoSizeRatio) {
            float margin = (viewSizeRatio / videoSizeRatio - 1f) * 0.5f;
            mFullScreenForDisplay.setMargin(0, 0, -margin, -margin);
        }
    }

    private void updateOverlaySize() {
        float viewSizeRatio = 1f * textureWidth / textureHeight;
        if (mRotation == 90 || mRotation == 270) {
            viewSizeRatio = 1f / viewSizeRatio;
        }
        float videoSizeRatio = 1f * mViewWidth / mViewHeight;

        // A 720x1280 texture on a 1440x1920 view (0.75) gives overlay width 720 and height
        // (int)(720 / 0.75) = 960.
        if (viewSizeRatio < videoSizeRatio) {
            mOverlayWidth = textureWidth;
            mOverlayHeight = (int)(textureWidth * (1 / videoSizeRatio));
            mOverlayNeeded = true;
            // Each new size clears mOverlayCreated, so onDrawFrame allocates buffers of the new
            // size.
            mOverlayCreated = false;
        } else if (viewSizeRatio > videoSizeRatio) {
            mOverlayHeight = textureHeight;
            mOverlayWidth = (int)(textureHeight * videoSizeRatio);
            mOverlayNeeded = true;
            mOverlayCreated = false;
        } else {
            mOverlayNeeded = false;
        }
    }

    /**
     * Uses the same monitor as the stop flag. onSurfaceCreated calls it to clear the first-frame
     * compensation.
     */
    private synchronized void setFaceDetected(boolean detected) {
        faceDetected = detected;
    }

    private synchronized boolean isFaceDetected() {
        return faceDetected;
    }

    /**
     * Notified with 0 when the ending animation completes.
     */
    public void setRecordStatusListener(IRecordStatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * Used only for the ending animation's ramp step; the encoder frame limiter uses
     * mFrameIntervalNs instead.
     */
    public void setFrameRate(float frameRate){
        mFrameRate = frameRate;
    }

    /**
     * Sets how many tail frames the ending animation draws after B reaches 0.
     */
    public void setMaxDuration(float duration) {
        mMaxDuration = duration;
    }

    /**
     * A value of zero or less disables evaluation and marks the quality as reached.
     */
    public void setQualityThreshold(float threshold){
        mImageQualityThreshold = threshold;
    }

    private boolean mDrawingEnabled;

    /**
     * playerListener receives the main SurfaceTexture, face detection results and captured
     * bitmaps. playerView receives the back SurfaceTexture and reports when it has finished.
     */
    private CameraEngine playerListener;
    private PlayerIjkGLView playerView;

    // Handles to the GL objects.
    private FullFrameRect mFullScreenCamera;
    private FullFrameRect mFullScreenCameraBack;
    private FullFrameRect mFullScreenCamera2D;
    private FullFrameRect mFullScreenCopy;
    private FullFrameRect mFullScreenForDisplay;

    private FullFrameRect mFullScreenAnimationOverlay;
    private FullFrameRect mFullScreenOverlay;
    private FullFrameRect mFullScreenOverlay2;
    private FullFrameRect mFullScreenBeautyH;
    private FullFrameRect mFullScreenBeautyV;
    private FullFrameRect mFullScreenPassThrough;
    private FullFrameRect mFullScreenPassThrough2;

    private int mCameraTextureId;
    private int mCameraTextureBackId;
    private int mAnimationTextureId;
    private int mOverlayTextureId;
    private int mOverlayTextureId2;
    private int mOverlayTextureId3;
    private int mLogoTexId;
    private int mBlurTextureId;

    private int mCamera2dTextureId;
    private int mCamera2dFrameBufferId;

    private int mFilterTextureId;
    private int mFilterFrameBufferId;

    private int mFilterInputTexId;
    private int mFilterInputFrameBufferId;

    private int mBeautyHTextureId;
    private int mBeautyHFrameBufferId;

    private int mBeautyVTextureId;
    private int mBeautyVFrameBufferId;

    private int mAnimationFrameBufferId;
    private int mOverlayFrameBufferId;
    private int mOverlayFrameBufferId2;
    private int mOverlayFrameBufferId3;
    private int mBlurFrameBufferId;

    private int mVideoThumbnailTextureId;

    private int videoWidth;
    private int videoHeight;

    private int textureWidth;
    private int textureHeight;

    private int maskWidth;
    private int maskHeight;

    private int mViewWidth;
    private int mViewHeight;
    private boolean mViewSizeChanged;

    private int mRotation;
    /**
     * Accumulates every setRotation call; it is applied only to the screen and overlay draws, not
     * to the encoded frame.
     */
    private float[] mRotationMatrix;
    private float[] mZoomMatrix;
    private int mOrientation;
    private float mZoomFactor;

    /**
     * Set when the video size changes and cleared after the main program's texture size is
     * updated.
     */
    private boolean mTexSizeChanged;

    private float mTmpMatrix1[];
    private float mTmpMatrix2[];
    private float mOverlayMatrix[];
    private float mOverlayMatrix2[];
    //for video thumbnail
    private float mVideoThumbnailMatrix[];
    /**
     * Set by setThumbnailPath and consumed once by the next non-animation frame.
     */
    private boolean mVideoThumbnailTriger;
    private boolean mVideoThumbnailTextureLoaded;
    private String mVideoThumbnailPath;
    public void setThumbnailPath(String path){
        // Null and case-insensitively equal paths are ignored, so repeated calls with the same
        // path do not reload the texture.
        if(path != null && !path.equalsIgnoreCase(mVideoThumbnailPath)){
            mVideoThumbnailPath = path;
            mVideoThumbnailTriger = true;
        }
    }

    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTextureBack;
    private SurfaceTexture mSurfaceTexture2;

    private boolean mRecording;

    /**
     * One of the three constants below; any other value throws in onDrawFrame.
     */
    private int mRecordingStatus;
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;

    // FPS -> frame interval
    private long mFrameIntervalNs;
    private float mFrameRate;

    /**
     * A start time of -1 opens a new limiter window on the next frame.
     */
    private long mStartRecordTime;
    private long mNextRecordTime;
    private long mFrameCount;

    //for animation
    private boolean mAnimationMode;
    private boolean mAnimationRunning;
    private boolean mAnimationStarted;
    /**
     * Ramp values for the animated overlay: A rises first, then B falls to 0.
     */
    private float mAnimationA;
    private float mAnimationB;
    private float mMaxDuration;

    //for encode done
    private IRecordStatusListener mStatusListener;
    /**
     * Must be true, together with enough tail frames, for the ending animation to finish.
     */
    private boolean mEncodingDone;

    //for sharepic
    private boolean doCapture;
    private Bitmap captureBmp;

    //for quality
    private long mImageQualityTime;
    private float mImageQualityThreshold;
    private boolean mQualityReached;

    //local files
    private FileOutputStream mOutputFileStream;
    private FileOutputStream mOutputFileStream2;
    private File mOutputFile;

    //one key generate
    private float mOverlayFlatScaleX;
    private float mOverlayFlatScaleY;
    private float mOverlayFlatTranslateX;
    private float mOverlayFlatTranslateY;

    private float mOverlayScaleX;
    private float mOverlayScaleY;
    private float mOverlayTranslateX;
    private float mOverlayTranslateY;

    private int mOverlayWidth;
    private int mOverlayHeight;
    /**
     * Needed when the view aspect differs from the texture aspect; created turns true once the
     * matching buffers exist.
     */
    private boolean mOverlayNeeded;
    private boolean mOverlayCreated;

    /**
     * Passed to the encoder only when recording to a File.
     */
    private boolean mForceRemove;
    private boolean mForcedStereo;

    //adjusters for effect
    private FilterAdjuster.Adjuster filterAdjuster1;
    private FilterAdjuster.Adjuster filterAdjuster2;

    private String mCurrentFilter;
    private String mBeautyFilter2;

    private TextureMovieEncoder mVideoEncoder;
    /**
     * When true, the encoder is never told to wait for the player, and the overlay and animation
     * stages are skipped.
     */
    private boolean mPlayerWaitDisabled;

    // GL image filter manager
    private String mBeautyFilterFolder;
    private GpuFilterManager mFilterManager;

    /**
     * Set together with new crop dimensions and cleared once the back stream program has been
     * resized.
     */
    private boolean cropSizeChanged;
    private boolean faceDetected;
}
