/*
 * Composites a live camera feed and a player video into one frame on the GL thread, then filters
 * it, records it and shows it on screen. onSurfaceCreated allocates offscreen textures and
 * framebuffers sized to the profile. It also hands two external-texture SurfaceTextures to the
 * player view and the camera view. Each onDrawFrame latches both inputs and draws the camera into
 * the scaled framebuffer and the player into the video-scaled framebuffer. It runs the camera
 * through GpuFilterManager and overlays the player as a small window into the flip texture. That
 * texture then goes to the encoder, or to an ending-animation loop, and finally to the screen. The
 * public setters only store values that the next onDrawFrame reads, and notifyPausing deletes
 * every GL object under mPauseLock.
 */
package com.iqiyi.video.ppq.camcorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.gpufilter.GpuFilterManager;
import com.iqiyi.video.ppq.gles.FullFrameRect;
import com.iqiyi.video.ppq.gles.GlUtil;
import com.iqiyi.video.ppq.gles.Texture2dProgram;
import com.iqiyi.video.virtualdresser.VdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.ppq.encoder.EglObject;
import org.cocos2dx.lib.ppq.encoder.EncoderUtils;

/**
 * GLSurfaceView invokes these callbacks on its own GL thread, so every GLES call here runs with
 * the view's EGL context current.
 */
public class VideoCameraSurfaceRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "CameraSurfaceRenderer";
    private static final boolean VERBOSE = false;

    /**
     * Encoder state machine driven by onDrawFrame. OFF means the encoder must be started, ON means
     * it runs on the current context, and RESUMED means it kept recording across a surface
     * re-creation and needs the new shared context. The constructors store -1, which
     * onSurfaceCreated replaces on its non-hang-up path.
     */
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    /**
     * Each FullFrameRect wraps one shader program. The camera and preview rects use TEXTURE_EXT
     * programs for SurfaceTexture input; the others sample 2D textures.
     */
    private FullFrameRect mCameraRect;
    private FullFrameRect mFilterRect;
    private FullFrameRect mPreviewRect;
    private FullFrameRect mDisplayRect;
    private FullFrameRect mBlitRect;
    private FullFrameRect mTestRect;
    private FullFrameRect mFlipRect;
    private FullFrameRect mVGuassRect;
    private FullFrameRect mHGuassRect;
    private FullFrameRect mScaleRect;
    /**
     * Each framebuffer below is built from the texture id just before it by GlUtil.genFrameBuffer.
     * All pairs use the profile size except the video-scaled pair, which uses the video profile
     * size.
     */
    private int mCameraTextureId;
    private int mFiltedTextureId;
    private int mLogoTextureId;
    private int mBlitTextureId;
    private int mFlipTextureId;
    private int mEncoderTextureId;
    private int mFiltedFrameBuffer;
    private int mBlitFrameBuffer;
    private int mFlipFrameBuffer;
    private int mEncoderFrameBuffer;
    private int mVGuassTextureId;
    private int mVGuassFrameBuffer;
    private int mHGuassTextureId;
    private int mHGuassFrameBuffer;
    private int mScaledTextureId;
    private int mScaledFrameBuffer;
    private int mVideoScaledTextureId;
    private int mVideoScaledFrameBuffer;
    private SurfaceTexture mCameraST;
    /**
     * Wraps mEncoderTextureId and is passed, with a timestamp, to the encoder's frameAvailable.
     */
    private SurfaceTexture mEncoderST;
    private String mResourcePath;
    private final boolean mUseFBO = true;
    /**
     * mCameraSTMatrix and mPreviewSTMatrix are overwritten by getTransformMatrix on each frame
     * before any crop is applied to them.
     */
    private final float[] mCameraSTMatrix = new float[16];
    private final float[] mPreviewSTMatrix = new float[16];
    private final float[] mSmallWindowMatrix = new float[16];
    private final float[] mLogoSTMatrix = new float[16];
    private int mDisplayRotation;
    /**
     * Starts as identity; setDisplayRotation composes onto it rather than replacing it, so two
     * calls with 90 give a total of 180 degrees.
     */
    private float[] mDisplayMatrix = new float[16];
    private float[] mZoomInOutMatrix = new float[16];

    private VideoCameraGLView mGLView;
    private PlayerCamGLView mPlayer;

    private boolean mLogoEnable;
    private boolean mIsPreview;
    private boolean mFilterOnPreviewOnly;
    private TextureMovieEncoder mVideoEncoder;
    private File mOutputFile;
    private int mFrameCount;
    /**
     * Size-changed flags set by the setters and cleared by onDrawFrame after it pushes the new
     * size into the matching program or crop.
     */
    private boolean mIncomingSizeUpdated;
    private boolean mInVideoSizeUpdated;
    private int mIncomingWidth;
    private int mIncomingHeight;
    private int mInVideoWidth;
    private int mInVideoHeight;
    private boolean mSurfaceSizeUpdated;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Texture sizes are read only in onSurfaceCreated and when the filter manager is first built,
     * so a later change resizes them only after the next surface creation.
     */
    private int mProfileWidth = 480;
    private int mProfileHeight = 640;
    private int mBitrate = 1000000;
    private int mVideoProfileWidth = 480;
    private int mVideoProfileHeight = 640;
    /**
     * mFilterAPercent is the weight of filter A; 1 means A alone and 0 means B alone, as decoded
     * in onDrawFrame's non-live branch.
     */
    private String mFilterA;
    private String mFilterB;
    private float mFilterAPercent;
    private FileOutputStream mVideoStream;
    private FileOutputStream mAudioStream;

    /**
     * In smart mode lighten and contrast are derived from mBeautyFilterLevel; otherwise the three
     * mLive* levels are used directly.
     */
    private boolean mSmartBeautyMode = true;
    private String mWhitenLutPath = "";
    private int mBeautyFilterLevel = 0;
    private int mLiveMopiLevel = 0;
    private int mLiveLightenLevel = 0;
    private int mLiveContrastLevel = 0;
    private int mSlimmingLevel = 0;
    private int mSlimmingDirection = 0;
    private FilterAdjuster.Adjuster mAdjusterA = null;
    private FilterAdjuster.Adjuster mAdjusterB = null;

    /**
     * Guards notifyPausing's release sequence and its notify to waitPausing.
     */
    private Object mPauseLock = new Object();
    /**
     * Built lazily on the first normal preview frame and released, then nulled, in notifyPausing,
     * so it is rebuilt against the new textures.
     */
    private GpuFilterManager mFilterManager = null;

    private boolean mIsVideoLive = false;
    private boolean mIsVdMode = false;
    private String mVdResPathString = "";
    /**
     * Set from another caller under this object's monitor and checked by onDrawFrame before
     * VdHelper's GL setup; mVdGLInitialized keeps that setup to once per context.
     */
    private boolean mVdModelCreated = false;
    private boolean mVdGLInitialized = false;

    private boolean mCaptureCurrentFrame = false;

    private boolean mShouldResetEncoderOnContextUpdated = false;

    /**
     * Set by hangUpRecording and consumed by the next onSurfaceCreated in live mode; both
     * accessors are synchronized on this.
     */
    private boolean mRecordingHangUp = false;

    /**
     * Clamped to 1..4 by setZoom and reset to 1 on surface creation or change.
     */
    private float mZoomInOut = 1.0f;
    private static final float MAX_ZOOM_VALUE = 4.0f;
    private int mCount = 0;
    private boolean mFlipMode = false;
    private boolean mAddEndingAnimation = false;
    /**
     * Lets the ending loop run; it is set false after the animation finishes and true again by
     * addEndingAnimation(true).
     */
    private boolean enterEndingAnimation = true;
    private Bitmap mEndingLogo = null;
    private IRecordStatusListener mRecordStatusListener;

    private static final int FILTER_NONE = 0;
    private static final int FILTER_BLACK_WHITE = 1;
    private static final int FILTER_BLUR = 2;
    private static final int FILTER_SHARPEN = 3;
    private static final int FILTER_EDGE_DETECT = 4;
    private static final int FILTER_EMBOSS = 5;

    private int mAngle;
    /**
     * Logo placement values; they stay -1 until addEndingAnimation receives a non-null logo.
     */
    private float mHScaleParam = -1;
    private float mVScaleParam = -1;
    private float mHOffset = -1;
    private float mVOffset = -1;

    private boolean mGotGaussImage = false;
    private boolean mLogoTextureCreated = false;
    private boolean mNotifyEndingAnimation = false;
    /**
     * Blend weights for the ending animation; the background rises from 0 and then the logo falls
     * from 1, and both are reset on the next normal frame.
     */
    private float mBackgoundWeight = 0;
    private float mLogoWeight = 1.0f;
    /**
     * Frame pacing in nanoseconds. mTimePerFrame is the interval length, mCurrentRefineTimeStamp
     * and mNextRefineTimeStamp bound the current interval, and mFrameNum counts frames inside it.
     */
    private long mFixedFPS = -1;
    private long mCurrentRefineTimeStamp = -1;
    private long mNextRefineTimeStamp = -1;
    private long mFrameNum = 0;
    private long mTimePerFrame = -1;

    /**
     * Both in seconds; they set the per-step change of the animation weights and the number of
     * faded frames to hold.
     */
    private float mEndingAnimationTime = 1;
    private float mEndingStayTime = 1;
    
    /**
     * Quality gate: mQualityEvaTimeStamp is the wall-clock time of the last evaluation in ms, or
     * -1 before the first.
     */
    private long mQualityEvaTimeStamp = -1;
    private float mImageQualityThreshold = 0.0f;
    private boolean mIsQualityMet = false;

    /**
     * Takes the player first; the other constructor takes the camera view first and adds the live
     * flag.
     */
    public VideoCameraSurfaceRenderer(PlayerCamGLView player, VideoCameraGLView cameraView, String resourcePath,
                                      TextureMovieEncoder movieEncoder) {
        mResourcePath = resourcePath;
        mGLView = cameraView;
        mPlayer = player;
        mVideoEncoder = movieEncoder;

        mOutputFile = null;
        mVideoStream = null;
        mAudioStream = null;

        mLogoEnable = false;
        mIsPreview = false;
        mFilterOnPreviewOnly = false;

        mCameraTextureId = -1;
        mPreviewTextureId = -1;
        mRecordingStatus = -1;
        mRecordingEnabled = false;
        mRecordingPaused = false;

        mFrameCount = -1;
        mIncomingSizeUpdated = false;
        mInVideoSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;
        mInVideoWidth = mInVideoHeight = -1;
        mSurfaceSizeUpdated = false;

        mProfileWidth = 480;
        mProfileHeight = 640;
        mBitrate = 1000000;
        mVideoProfileWidth = 480;
        mVideoProfileHeight = 640;

        // Default filter is the normal portrait one, applied at full strength.
        mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterAPercent = 1.0f;

        Matrix.setIdentityM(mDisplayMatrix, 0);

        // 25 fps gives mTimePerFrame = 1,000,000,000 / 25 = 40,000,000 ns.
        setFixedFps(25);

        mImageQualityThreshold = 0.0f;
        mIsQualityMet = false;
    }

    public VideoCameraSurfaceRenderer(VideoCameraGLView cameraView, PlayerCamGLView player, String resourcePath,
                                      TextureMovieEncoder movieEncoder, boolean isLive) {
        mResourcePath = resourcePath;
        mGLView = cameraView;
        mPlayer = player;
        mVideoEncoder = movieEncoder;

        mOutputFile = null;
        mVideoStream = null;
        mAudioStream = null;

        mLogoEnable = false;
        mIsPreview = false;
        mFilterOnPreviewOnly = false;

        mCameraTextureId = -1;
        mPreviewTextureId = -1;
        mIsVideoLive = isLive;
        mRecordingStatus = -1;
        mRecordingEnabled = false;
        mRecordingPaused = false;

        mFrameCount = -1;
        mIncomingSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;
        mInVideoSizeUpdated = false;
        mInVideoWidth = mInVideoHeight = -1;
        mSurfaceSizeUpdated = false;

        mProfileWidth = 480;
        mProfileHeight = 640;
        mBitrate = 1000000;
        mVideoProfileWidth = 480;
        mVideoProfileHeight = 640;

        mFilterA = FilterUtil.getFilterName(CameraFilter.FILTER_PORTRAIT_NORMAL);
        mFilterAPercent = 1.0f;

        Matrix.setIdentityM(mDisplayMatrix, 0);

        // Only live mode asks EncoderUtils for this setting; otherwise it stays false.
        if (mIsVideoLive) {
            mShouldResetEncoderOnContextUpdated = EncoderUtils.shouldResetEncoderOnContextUpdated();
        }

        setFixedFps(25);

        mImageQualityThreshold = 0.0f;
        mIsQualityMet = false;
    }


    public void setProfileSize(int width, int height) {
        mProfileWidth = width;
        mProfileHeight = height;
    }

    public void setVideoProfileSize(int width, int height) {
        mVideoProfileWidth = width;
        mVideoProfileHeight = height;
    }

    /**
     * Read in onSurfaceCreated to load the logo texture and in notifyPausing to delete it.
     */
    public void setLogo(boolean enable) {
        mLogoEnable = enable;
    }

    /**
     * Deletes every texture, framebuffer, program rect and SurfaceTexture made in
     * onSurfaceCreated. GLES deletions act on the current context, so the renderer's context must
     * be current on the calling thread.
     */
    public void notifyPausing() {
        synchronized (mPauseLock) {
            if (mLogoEnable) {
                GlUtil.deleteTexture2D(mLogoTextureId);
            }


            if (mScaleRect != null) {
                mScaleRect.release(true);
                mScaleRect = null;
            }

            GlUtil.deleteTexture2D(mScaledTextureId);
            GlUtil.deleteFrameBuffer(mScaledFrameBuffer);

            GlUtil.deleteTexture2D(mVideoScaledTextureId);
            GlUtil.deleteFrameBuffer(mVideoScaledFrameBuffer);

            if (mHGuassRect != null) {
                mHGuassRect.release(true);
                mHGuassRect = null;
            }

            GlUtil.deleteTexture2D(mHGuassTextureId);
            GlUtil.deleteFrameBuffer(mHGuassFrameBuffer);

            if (mVGuassRect != null) {
                mVGuassRect.release(true);
                mVGuassRect = null;
            }

            GlUtil.deleteTexture2D(mVGuassTextureId);
            GlUtil.deleteFrameBuffer(mVGuassFrameBuffer);


            if (mFlipRect != null) {
                mFlipRect.release(true);
                mFlipRect = null;
            }

            if (mTestRect != null) {
                mTestRect.release(true);
                mTestRect = null;
            }

            // Dropping the bitmap reference also stops onDrawFrame from uploading it again after a
            // restart.
            if (mEndingLogo != null) { 
                GlUtil.deleteTexture2D(mLogoTextureId);
                mEndingLogo = null;
            }

            GlUtil.deleteTexture2D(mFlipTextureId);
            GlUtil.deleteFrameBuffer(mFlipFrameBuffer);

            if (mBlitRect != null) {
                mBlitRect.release(true);
                mBlitRect = null;
            }

            GlUtil.deleteTexture2D(mBlitTextureId);
            GlUtil.deleteFrameBuffer(mBlitFrameBuffer);

            GlUtil.deleteTexture2D(mEncoderTextureId);
            GlUtil.deleteFrameBuffer(mEncoderFrameBuffer);

            if (mEncoderST != null) {
                mEncoderST.release();
                mEncoderST = null;
            }

            if (mFilterRect != null) {
                mFilterRect.release(true);
                mFilterRect = null;
            }

            GlUtil.deleteTexture2D(mFiltedTextureId);
            GlUtil.deleteFrameBuffer(mFiltedFrameBuffer);

            GlUtil.deleteTexture2D(mCameraTextureId);
            GlUtil.deleteTexture2D(mPreviewTextureId);

            if (mCameraST != null) {
                Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
                mCameraST.release();
                mCameraST = null;
            }
            
            if (mPreviewST != null) {
                Log.d(TAG, "renderer pausing -- releasing mPreviewST");
                mPreviewST.release();
                mPreviewST = null;
            }

            if (mCameraRect != null) {
                mCameraRect.release(false);
                mCameraRect = null;
            }

            if (mPreviewRect != null) {
                mPreviewRect.release(false);
                mPreviewRect = null;
            }

            // With the camera size reset, onDrawFrame returns early until setCameraPreviewSize
            // supplies a new size.
            mIncomingWidth = mIncomingHeight = -1;

            if (mFilterManager != null) {
                mFilterManager.release(true);
                mFilterManager = null;
            }

            Log.i(TAG, "CameraGL released");
            // Clearing the flag lets onDrawFrame run VdHelper's GL setup again on the next context
            // once the model exists.
            if (mVdGLInitialized) {
                VdHelper.vdGLRelease();
                mVdGLInitialized = false;
            }

            // Wakes a thread blocked in waitPausing.
            mPauseLock.notify();
        }
    }

    /**
     * Blocks for up to 1000 ms until notifyPausing calls notify. No condition flag is kept, so if
     * notifyPausing finished before this call, the full second elapses.
     */
    public void waitPausing() {
        synchronized (mPauseLock) {
            try {
                mPauseLock.wait(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The argument is ignored; mIsPreview becomes true and nothing in this class sets it back to
     * false.
     */
    public void setCameraState(boolean start) {
        mIsPreview = true;
    }

    /**
     * Acts only on a real change. Stopping calls the encoder at once, while starting only sets the
     * flag, and onDrawFrame starts the encoder where the EGL context is current. Starting also
     * restarts the quality gate so a fresh evaluation runs.
     */
    public void changeRecordingState(boolean isRecording) {
        Log.d(TAG, "changeRecordingState: was " + mRecordingEnabled + " now " + isRecording);
        if (mRecordingEnabled != isRecording) {
            mRecordingEnabled = isRecording;
            if (!mRecordingEnabled) {
                mVideoEncoder.stopRecording();
                mRecordingStatus = RECORDING_OFF;
            } else {

                mQualityEvaTimeStamp = -1;
                mIsQualityMet = false;
            }
        }
    }

    /**
     * Forwards straight to the encoder, without waiting for a frame.
     */
    public void pauseRecording(boolean pause) {
        mRecordingPaused = pause;
        if (mRecordingPaused) {
            mVideoEncoder.pauseRecording();
        } else {
            mVideoEncoder.resumeRecording();
        }
    }


    /**
     * In the non-live path, 0 selects B alone, 1 selects A alone, and anything between blends A,
     * weighted by percent, with B.
     */
    public void changeFilterMode(CameraFilter filterA, CameraFilter filterB, float percent) {
        mFilterA = FilterUtil.getFilterName(filterA);
        mFilterB = FilterUtil.getFilterName(filterB);
        mFilterAPercent = percent;
    }


    /**
     * Leaves filter B and the blend percent unchanged.
     */
    public void changeFilterMode(CameraFilter filterA) {
        mFilterA = FilterUtil.getFilterName(filterA);
    }

    /**
     * mAdjusterA is passed to the filter manager in live mode, and in non-live mode whenever the
     * percent is not 0.
     */
    public void changeFilterMode(CameraFilter filterA, FilterAdjuster.Adjuster adjusterA) {
        mFilterA = FilterUtil.getFilterName(filterA);
        mAdjusterA = adjusterA;
    }


    /**
     * The file and stream targets exclude each other; onDrawFrame starts the encoder with the file
     * when mOutputFile is non-null and otherwise with both streams.
     */
    public void setRecordOutputFile(File outputFile) {
        mOutputFile = outputFile;
        mVideoStream = null;
        mAudioStream = null;
    }

    public void setRecordOutputFile(FileOutputStream video, FileOutputStream audio) {
        mOutputFile = null;
        mVideoStream = video;
        mAudioStream = audio;
    }

    /**
     * Stored for the next frame, which updates the camera program's texture size and uses these
     * values in setInputCrop.
     */
    public void setCameraPreviewSize(int width, int height) {
        Log.d(TAG, "setCameraPreviewSize: " + width + "x" + height);
        mIncomingWidth = width;
        mIncomingHeight = height;
        mIncomingSizeUpdated = true;
    }

    /**
     * Rotates about the centre (0.5, 0.5) of texture space. mDisplayRotation is also read by
     * setDisplayCrop, which swaps the aspect ratio for 90 and 270.
     */
    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;

        Matrix.translateM(mDisplayMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(mDisplayMatrix, 0, rotation, 0, 0, 1);
        Matrix.translateM(mDisplayMatrix, 0, -0.5f, -0.5f, 0f);
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public void setFilterOnPreviewOnly(boolean on) {
        mFilterOnPreviewOnly = on;
    }

    public void setWhitenLut(String path) {
        mWhitenLutPath = path;
    }

    /**
     * Clamps to 0..100, switches to smart mode and zeroes the manual levels. For example, 150 is
     * stored as 100.
     */
    public void setBeautyFilterLevel(int level) {
        mBeautyFilterLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = true;
        mLiveMopiLevel = 0;
        mLiveLightenLevel = 0;
        mLiveContrastLevel = 0;
    }

    public void setFlipFlag(boolean flipFlag) {
        mFlipMode = flipFlag;
        Log.e(TAG, "setFlipFlag, mFlipMode: " + mFlipMode);
    }


    public boolean isFlipOn() {
        return mFlipMode;
    }

    /**
     * Each manual level is clamped to 0..100 and leaves smart mode. mBeautyFilterLevel is set to
     * 1, and the non-live path passes that value to getFrame.
     */
    public void setLiveMopiLevel(int level) {
        mLiveMopiLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;

    }

    public void setLiveLightenLevel(int level) {
        mLiveLightenLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;
    }

    public void setLiveContrastLevel(int level) {
        mLiveContrastLevel = Math.min(100, Math.max(0, level));
        mSmartBeautyMode = false;
        mBeautyFilterLevel = 1;
    }

    /**
     * Not clamped; both slimming values reach the filter manager only in live mode.
     */
    public void setSlimmingFaceLevel(int level) {
        mSlimmingLevel = level;
    }

    public void setSlimmingFaceDirection(int direction) {
        mSlimmingDirection = direction;
    }

    /**
     * Ignored unless Vd mode is already on, so setVdMode(true) must come first.
     */
    public void setVirtualDresserFilter(String resPath) {
        if (mIsVdMode) {
            mVdResPathString = resPath;
        }
    }

    public void setVdMode(boolean flag) {
        mIsVdMode = flag;
    }

    /**
     * Synchronized on this, the same monitor as the hang-up accessors, because the flag is read
     * from the GL thread.
     */
    public void setVdModelCreated() {
        synchronized (this) {
            mVdModelCreated = true;
        }
    }

    private boolean isVdModelCreated() {
        synchronized (this) {
            return mVdModelCreated;
        }
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");

        // Hands the GL_RENDERER string to VersionUtils.
        VersionUtils.setGPUModel(gl.glGetString(GL10.GL_RENDERER));

        // After hangUpRecording the status is RECORDING_OFF, so re-enabling recording here makes
        // the next frame start a new recording on the new context.
        if (mIsVideoLive && isRecordingHangUp()) {
            mRecordingEnabled = true;
            setHangUpRecording(false);
        } else {
            // If the encoder survived the old context, RESUMED makes the next frame pass it the
            // new EGL context through updateSharedContext.
            mRecordingEnabled = mVideoEncoder.isRecording();
            if (mRecordingEnabled) {
                mRecordingStatus = RECORDING_RESUMED;
            } else {
                mRecordingStatus = RECORDING_OFF;
            }
        }

        Texture2dProgram scaleProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_FILT);

        mScaleRect = new FullFrameRect(scaleProgram);

        mScaledTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mScaledFrameBuffer = GlUtil.genFrameBuffer(mScaledTextureId);




        Texture2dProgram vguass = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_V_GUASS);

        mVGuassRect = new FullFrameRect(vguass);

        mVGuassTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mVGuassFrameBuffer = GlUtil.genFrameBuffer(mVGuassTextureId);




        Texture2dProgram hguass = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_H_GUASS);

        mHGuassRect = new FullFrameRect(hguass);

        mHGuassTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mHGuassFrameBuffer = GlUtil.genFrameBuffer(mHGuassTextureId);





        mVideoScaledTextureId = GlUtil.genTexture2D(mVideoProfileWidth, mVideoProfileHeight);
        mVideoScaledFrameBuffer = GlUtil.genFrameBuffer(mVideoScaledTextureId);

        Texture2dProgram flip = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY_WITH_ANIMATION);

        mFlipRect = new FullFrameRect(flip);

        mFlipTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mFlipFrameBuffer = GlUtil.genFrameBuffer(mFlipTextureId);

        Texture2dProgram testprogram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);

        mTestRect = new FullFrameRect(testprogram);



        Texture2dProgram overlay = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D_OVERLAY);

        mBlitRect = new FullFrameRect(overlay);

        mBlitTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mBlitFrameBuffer = GlUtil.genFrameBuffer(mBlitTextureId);



        mEncoderTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mEncoderFrameBuffer = GlUtil.genFrameBuffer(mEncoderTextureId);
        // The encoder receives this SurfaceTexture together with mEncoderTextureId each time a
        // frame is sent.
        mEncoderST = new SurfaceTexture(mEncoderTextureId);

        Texture2dProgram filterProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);


        mFilterRect = new FullFrameRect(filterProgram);



        Texture2dProgram displayProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);

        mDisplayRect = new FullFrameRect(displayProgram);

        mFiltedTextureId = GlUtil.genTexture2D(mProfileWidth, mProfileHeight);
        mFiltedFrameBuffer = GlUtil.genFrameBuffer(mFiltedTextureId);

        Texture2dProgram cameraProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);

        mCameraRect = new FullFrameRect(cameraProgram);
        // The camera texture is an external texture made by the TEXTURE_EXT rect; mCameraST below
        // wraps it.
        mCameraTextureId = mCameraRect.createTextureObject();

        if (mLogoEnable) {
            mLogoTextureId = GlUtil.genTexture2D("/sdcard/logo.png");
        }

        Texture2dProgram previewProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);

        mPreviewRect = new FullFrameRect(previewProgram);
        mPreviewTextureId = mPreviewRect.createTextureObject();
        // The player decodes into mPreviewST, and onDrawFrame samples it through mPreviewRect.
        mPreviewST = new SurfaceTexture(mPreviewTextureId);


        mCameraST = new SurfaceTexture(mCameraTextureId);
        // The views are given their SurfaceTextures only after every GL object above exists, so
        // the producers can start right away.
        mPlayer.onGLSurfaceCreatedListener(mPreviewST);
        mGLView.onGLSurfaceCreatedListener(mCameraST);
        mZoomInOut = 1.0f;
    }

    private SurfaceTexture mPreviewST;

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        mSurfaceSizeUpdated = true;
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        mZoomInOut = 1.0f;
    }


    @Override
    public void onDrawFrame(GL10 gl) {


        isFlipOn();

        // Captured once so the whole frame uses one resource path even if setVirtualDresserFilter
        // runs meanwhile.
        String folderPath = mVdResPathString;



        // VdHelper's GL setup runs lazily on the GL thread, once per context, only after
        // setVdModelCreated has been called.
        if (mIsVdMode && !mVdGLInitialized && isVdModelCreated()) {
            VdHelper.vdGLInitiaize();
            mVdGLInitialized = true;
        }

        boolean mIsDroped = false;
        // Both SurfaceTextures are latched on every call, even while mIsPreview is false, so each
        // producer's newest frame is consumed.
        mCameraST.updateTexImage();
        mPreviewST.updateTexImage();
        // This monotonic timestamp drives frame pacing and is passed to the encoder with each
        // frame.
        long timestamp = SystemClock.elapsedRealtimeNanos();

        if (mIsPreview) {
            // keep at most one frame per fixed-fps interval for the encoder
            if (mTimePerFrame > 0) {
                // Example at 25 fps, where the interval is 40 ms. The first frame at t0 opens the
                // window t0 to t0+40 and is kept with mFrameNum 1. A frame at t0+20 gives 2 and is
                // dropped, and a frame at t0+45 shifts the window to start at t0+40 and is kept.
                // After a long gap the window advances by one interval per frame, so each such
                // frame is kept until it catches up.
                if (mCurrentRefineTimeStamp == -1 ) {
                    mCurrentRefineTimeStamp = timestamp;
                    mNextRefineTimeStamp = mCurrentRefineTimeStamp + mTimePerFrame;
                    mFrameNum = 0;
                }
                if (timestamp > mNextRefineTimeStamp) { 
                    mCurrentRefineTimeStamp += mTimePerFrame;
                    mNextRefineTimeStamp = mCurrentRefineTimeStamp + mTimePerFrame;
                    mFrameNum = 1;
                } else {
                    mFrameNum++;
                }
                // A dropped frame is still drawn to the screen and is only withheld from the
                // encoder.
                mIsDroped = mFrameNum > 1 ? true : false;
            }

            // The ending logo bitmap is uploaded here because texture creation needs the GL
            // thread; it replaces any file logo texture.
            if (mEndingLogo != null && !mLogoTextureCreated) { 
                if (mLogoEnable) {
                    GlUtil.deleteTexture2D(mLogoTextureId);
                }
                mLogoTextureId = GlUtil.genTexture2D(mEndingLogo);
                mLogoTextureCreated = true;
            }


            if (mRecordingEnabled) {
                switch (mRecordingStatus) {
                    case RECORDING_OFF:
                        Log.d(TAG, "START recording");
                        // The encoder waits for the player until its first decoded frame is seen
                        // further down.
                        mVideoEncoder.setNeedWaitPlayer(true);
                        if (mOutputFile != null) {
                            // Started here rather than in changeRecordingState because the config
                            // captures the current EGL context for sharing.
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mOutputFile, mProfileWidth, mProfileHeight, mBitrate,
                                    "main", EglObject.eglGetCurrentContext()));
                        } else {
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mVideoStream, mAudioStream, mProfileWidth, mProfileHeight,
                                    mBitrate, "main", EglObject.eglGetCurrentContext()));
                        }
                        mRecordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_RESUMED:
                        Log.d(TAG, "RESUME recording");
                        mVideoEncoder.updateSharedContext(EglObject.eglGetCurrentContext());
                        mRecordingStatus = RECORDING_ON;
                        break;
                    case RECORDING_ON:
                        break;
                    default:
                        throw new RuntimeException("unknown status " + mRecordingStatus);
                }
            } else {
                switch (mRecordingStatus) {
                    case RECORDING_ON:
                    case RECORDING_RESUMED:
                        Log.d(TAG, "STOP recording");
                        break;
                    case RECORDING_OFF:
                        break;
                    default:
                        throw new RuntimeException("unknown status " + mRecordingStatus);
                }
            }

            // Nothing can be cropped or scaled until the camera size is known, which also covers
            // the frames after notifyPausing.
            if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
                Log.i(TAG, "Drawing before incoming texture size set; skipping");
                return;
            }

            if (mIncomingSizeUpdated) {
                mCameraRect.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                mIncomingSizeUpdated = false;
            }
            if (mInVideoSizeUpdated) {
                mPreviewRect.getProgram().setTexSize(mInVideoWidth, mInVideoHeight);
                mInVideoSizeUpdated = false;
            }

            // Surface size changes are applied on the GL thread here, once per change.
            if (mSurfaceSizeUpdated) {

                setDisplayCrop();

                mSurfaceSizeUpdated = false;
            }

            mCameraST.getTransformMatrix(mCameraSTMatrix);

            // The centre crop is reapplied every frame because getTransformMatrix overwrote the
            // matrix just above.
            setInputCrop(mCameraSTMatrix);

            mPreviewST.getTransformMatrix(mPreviewSTMatrix);

            // Normal path: camera, player and filter passes. During the ending animation only the
            // camera pass runs, so mFiltedTextureId keeps the last filtered frame.
            if (!mAddEndingAnimation) {

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);
                
                // Zoom applies only in live mode above 1; for example, mZoomInOut 2 builds an
                // identity matrix scaled by 2 in x and y for drawFrame's extra matrix.
                if (needZoom()) {
                    Matrix.setIdentityM(mZoomInOutMatrix, 0);
                    Matrix.scaleM(mZoomInOutMatrix, 0, mZoomInOut, mZoomInOut, 1.0f);
                    mCameraRect.drawFrame(mZoomInOutMatrix, mCameraTextureId, mCameraSTMatrix,
                            mProfileWidth, mProfileHeight);
                } else {
                    mCameraRect.drawFrame(mCameraTextureId, mCameraSTMatrix,
                            mProfileWidth, mProfileHeight);
                }



                // The player frame is drawn at the video profile size into its own texture, which
                // is later used as the small-window overlay.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVideoScaledFrameBuffer);
                mPreviewRect.drawFrame(mPreviewTextureId, mPreviewSTMatrix, mVideoProfileWidth, mVideoProfileHeight);


                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFiltedFrameBuffer);

                int inputTexture = mScaledTextureId;
                boolean mCalQuality = false;

                // Created once with mScaledTextureId as input and the profile size, so those stay
                // fixed until notifyPausing releases it. Usage bits are 1 for live and 2 for Vd,
                // so both together give 3.
                if (mFilterManager == null) { 
                    // usage flags: 1 = live beauty, 2 = virtual dresser
                    int usage = 0;
                    if (mIsVideoLive) {
                        usage = 1;
                    }
                    if (mIsVdMode) {
                        usage |= 2;
                    }
                    mFilterManager = new GpuFilterManager(mResourcePath,
                            mProfileWidth, mProfileHeight, inputTexture, usage);
                }



                // While recording with a positive threshold and no pass yet, the first evaluation
                // runs at once. Later ones run at most once every 1000 ms, and every other frame
                // turns the evaluator off.
                if (mRecordingEnabled && (mImageQualityThreshold > 0 ) && !mIsQualityMet && (mQualityEvaTimeStamp < 0)) {
                    mQualityEvaTimeStamp = System.currentTimeMillis();
                    mFilterManager.setQualityEvaluator(true);
                    mCalQuality = true;
                } else if (mRecordingEnabled && (mImageQualityThreshold > 0 ) && !mIsQualityMet && (System.currentTimeMillis() - mQualityEvaTimeStamp > 1000)) {
                    mQualityEvaTimeStamp = System.currentTimeMillis();
                    mFilterManager.setQualityEvaluator(true);
                    mCalQuality = true;
                } else {
                    mFilterManager.setQualityEvaluator(false);
                    mCalQuality = false;
                }




                mFilterManager.setWhitenLut(mWhitenLutPath);
                if (mIsVideoLive) {
                    int beautyLevel;
                    int lightenLevel;
                    int contrastLevel;

                    // Smart mode truncates its derived levels; level 55 gives beauty 55, lighten
                    // 44 and contrast 22.
                    if (mSmartBeautyMode) {
                        beautyLevel = mBeautyFilterLevel;
                        lightenLevel = (int) (mBeautyFilterLevel * 0.8);
                        contrastLevel = (int) (mBeautyFilterLevel * 0.4);
                    } else {
                        beautyLevel = mLiveMopiLevel;
                        lightenLevel = mLiveLightenLevel;
                        contrastLevel = mLiveContrastLevel;
                    }
                    mFilterManager.setLightenLevel(lightenLevel);
                    mFilterManager.setContrastLevel(contrastLevel);
                    mFilterManager.setSlimmingFaceDirection(mSlimmingDirection);
                    mFilterManager.setSlimmingFaceLevel(mSlimmingLevel);
                    // Live mode uses filter A at full strength with mAdjusterA only; mFilterB and
                    // the percent are ignored.
                    mFilterManager.setFilterAdjuster(mAdjusterA, null);
                    mFilterManager.getFrame(mFilterA, "", 1.0f, mFiltedFrameBuffer,
                            beautyLevel, folderPath);
                } else {
                    // For percent 0 the call becomes (B, "", 1.0) with adjuster B, and for percent
                    // 1 it becomes (A, "", 1.0). For 0.3 it becomes (A, B, 0.3) with adjusters A
                    // and B.
                    mFilterManager.setFilterAdjuster(mFilterAPercent == 0.0f ? mAdjusterB : mAdjusterA,
                            mFilterAPercent == 1.0f || mFilterAPercent == 0.0f ? null : mAdjusterB);
                    mFilterManager.getFrame(mFilterAPercent == 0.0f ? mFilterB : mFilterA,
                            mFilterAPercent == 1.0f || mFilterAPercent == 0.0f ? "" : mFilterB,
                            mFilterAPercent == 0.0f ? 1.0f : mFilterAPercent, mFiltedFrameBuffer,
                            mBeautyFilterLevel, folderPath);
                }

                // The variance is read after getFrame because the evaluator was enabled for this
                // frame; once it exceeds the threshold, mIsQualityMet stays true until recording
                // is started again.
                if (mCalQuality) { 
                    float quality = mFilterManager.getFloat("image_quality_variance");
                    Log.d(TAG, " quality in VideoCamera: " + quality + " mImageQualityThreshold: " + mImageQualityThreshold);
                    if (quality > mImageQualityThreshold) {
                        mIsQualityMet = true;
                    }
                }

                // A threshold of 0 or less counts as met on the first processed frame.
                if (mImageQualityThreshold <= 0 && !mIsQualityMet) {
                    Log.d(TAG, " mImageQualityThreshold is zero ");
                    mIsQualityMet = true;
                }

                // A detect_result of 2 is reported to the camera view as true; any other value is
                // reported as false.
                if (mIsVdMode) {
                    int detectResult = mFilterManager.getInt("detect_result");
                    mGLView.onVdFaceDetectedResult(detectResult == 2);
                }
            } else { 
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mScaledFrameBuffer);
                mCameraRect.drawFrame(mCameraTextureId, mCameraSTMatrix,
                        mProfileWidth, mProfileHeight);
            }


            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mBlitFrameBuffer);
            mFilterRect.drawFrame(mFiltedTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);

            // The overlay program combines the filtered camera frame with the player texture into
            // mFlipTextureId, which feeds the encoder, the capture and the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFlipFrameBuffer);
            Matrix.setIdentityM(mSmallWindowMatrix, 0);
            // place the player video as a small window over the filtered camera frame
            Matrix.scaleM(mSmallWindowMatrix, 0, 2.4f, 3.2f, 0.0f);
            // Android's scaleM then translateM give v' = S(v + t). x' = 2.4(u - 0.5556) lies in
            // 0..1 only for u in 0.5556..0.9722, and y' = 3.2(v - 0.671875) only for v in
            // 0.6719..0.9844. That is a window 1/2.4 wide and 1/3.2 tall.
            Matrix.translateM(mSmallWindowMatrix, 0, -0.5555556f, -0.671875f, 0.0f);
            mBlitRect.drawFrame(mFiltedTextureId, mVideoScaledTextureId, GlUtil.IDENTITY_MATRIX, mSmallWindowMatrix, mProfileWidth, mProfileHeight);

            // count holds the frames drawn after the logo has faded; startTime is the audio
            // accumulator, which gains 40000 per animation frame.
            int count = 0;
            long startTime = -250000;
            mGotGaussImage = false;
            // The whole ending animation runs inside this single onDrawFrame call and blocks the
            // GL thread until the break below.
            while (enterEndingAnimation && mAddEndingAnimation) {
                boolean fade = false;

                // Runs once per animation: three H_GUASS/V_GUASS pairs ping-pong between the two
                // framebuffers, starting from mFlipTextureId, leaving the result in
                // mVGuassTextureId. The 250 ms sleep follows.
                if (mGotGaussImage == false) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mFlipTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mVGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mHGuassFrameBuffer);
                    mHGuassRect.drawFrame(mVGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mVGuassFrameBuffer);
                    mVGuassRect.drawFrame(mHGuassTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                    mGotGaussImage = true;
                    try {
                        Thread.sleep(250);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEncoderFrameBuffer);


                // The logo matrix flips about the x axis, then applies the scale and offset
                // computed in addEndingAnimation.
                Matrix.setIdentityM(mLogoSTMatrix, 0);
                Matrix.rotateM(mLogoSTMatrix, 0, 180f, 1.0f, 0.0f, 0.0f);

                Matrix.scaleM(mLogoSTMatrix, 0, mHScaleParam, mVScaleParam, 0.0f); 
                Matrix.translateM(mLogoSTMatrix, 0, -mHOffset, -mVOffset, 0.0f);



                // Blends the processed background and the logo by their weights into the encoder
                // framebuffer.
                mFlipRect.drawFrame(mVGuassTextureId, mLogoTextureId, GlUtil.IDENTITY_MATRIX, mLogoSTMatrix,
                        mProfileWidth, mProfileHeight, mBackgoundWeight, mLogoWeight, mFlipTextureId);



                // With mEndingAnimationTime 1 each step is 80/1000 = 0.08. The background passes 1
                // after about 13 iterations, then the logo falls by 0.08 per iteration from that
                // same iteration and reaches 0 about 13 iterations later.
                if (mBackgoundWeight <= 1.0f) {
                    float interval = 80;
                    mBackgoundWeight += (interval / (mEndingAnimationTime * 1000f));
                }


                if ((mBackgoundWeight >= 1.0f) && (mLogoWeight > 0)) { 
                    float interval = 80;
                    mLogoWeight -= (interval / (mEndingAnimationTime * 1000f));
                }


                if (mLogoWeight <= 0) {
                    fade = true;
                }





                // Only frames after the fade count toward the hold time.
                if (fade) {
                    count++;
                }

                // glFinish makes the encoder texture complete before the encoder reads it; every
                // animation frame carries the same timestamp, with setPtsSub(40000) supplied to
                // the encoder.
                GLES20.glFinish();
                mVideoEncoder.setTextureId(mEncoderTextureId);
                mVideoEncoder.setPtsSub(40000);
                mVideoEncoder.frameAvailable(mEncoderST, timestamp);
                long audioLength = mVideoEncoder.getFilledAudioLength();

                // fill audio so the track keeps pace with the animation frames
                startTime += 40000;

                // Fills whole audio batches while the accumulator exceeds the filled length. For
                // example, with a length of 20000 the accumulator reaches 30000 on the seventh
                // frame, one batch is filled, and 10000 carries over.
                while (startTime > audioLength) {
                    mVideoEncoder.fillBatchAudioData();
                    startTime -= audioLength;
                }



                // With mEndingStayTime 1 the limit is 1000/30, about 33.3, so the 34th faded frame
                // ends the animation. The loop sleeps 1 s, polls dataIsDone up to 5 times at 100
                // ms, notifies the listener, then disables the loop.
                if (mAddEndingAnimation && mNotifyEndingAnimation && count > (mEndingStayTime * 1000f / 30f)) {
                    Log.d(TAG, "waiting for encoding done");
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d(TAG, "checking mVideoEncoder.dataIsDone");
                    int cnt = 0;
                    while (!mVideoEncoder.dataIsDone() && cnt < 5) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cnt++;
                    }
                    Log.d(TAG, "mVideoEncoder dataIsDone: " + mVideoEncoder.dataIsDone() + " count: " + cnt);



                    if (mRecordStatusListener != null) {
                        mRecordStatusListener.onFinishEndingAnimation(0);
                    }
                    enterEndingAnimation = false;
                    mNotifyEndingAnimation = false;
                    break;
                }
            }

            // Resetting the weights means the next animation starts from a visible background of 0
            // and a full logo.
            if (mAddEndingAnimation == false) {
                mBackgoundWeight = 0; 
                mLogoWeight = 1.0f;

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEncoderFrameBuffer);
                // The composite is copied into the encoder framebuffer, and glFinish completes it
                // before the capture reads pixels and the encoder samples it.
                mTestRect.drawFrame(mFlipTextureId, GlUtil.IDENTITY_MATRIX, mProfileWidth, mProfileHeight);
                GLES20.glFinish();
                doFrameCaptureIfNeeded(mProfileWidth, mProfileHeight); 
                // Dropped frames skip only the encoder; the player wait is released once the
                // player has decoded its first frame.
                if (!mIsDroped) {
                    if (mPlayer.isFirstFrameDecoded()) {
                        mVideoEncoder.setNeedWaitPlayer(false);
                    }
                    mVideoEncoder.setTextureId(mEncoderTextureId);
                    mVideoEncoder.frameAvailable(mEncoderST, timestamp);
                }
            }

            GLES20.glFinish();

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // The screen pass uses the rotation in mDisplayMatrix and the margins set by
            // setDisplayCrop, at the surface size.
            mDisplayRect.drawFrame(mFlipTextureId, mDisplayMatrix, mSurfaceWidth, mSurfaceHeight);
            GlUtil.checkGlError("draw finished");
        }
    }

    /**
     * Consumed by the next normal preview frame, which reads the encoder framebuffer and returns a
     * bitmap through mGLView.onFrameCaptureFinished.
     */
    public void captureCurrentFrame() {
        mCaptureCurrentFrame = true;
    }

    private void exportFrame(final int currentFrameWidth, final int currentFrameHeight, final String fileName) {
        ByteBuffer rgbaBuf = ByteBuffer.allocateDirect(currentFrameWidth * currentFrameHeight * 4);
        GLES20.glReadPixels(0, 0, currentFrameWidth, currentFrameHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, rgbaBuf);
        rgbaBuf.rewind();

        int pixelColor;
        int pixelA;
        int pixelR;
        int pixelG;
        int pixelB;

        int[] rgbaArr = new int[currentFrameWidth * currentFrameHeight];
        for (int i = 0; i < currentFrameHeight; i++) {
            for (int j = 0; j < currentFrameWidth; j++) {
                pixelR = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4);
                pixelG = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 1);
                pixelB = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 2);
                pixelA = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 3);
                pixelA = ((pixelA & 0xff) << 24);
                pixelR = ((pixelR & 0xff) << 16);
                pixelG = ((pixelG & 0xff) << 8);
                pixelB = (pixelB & 0xff);
                pixelColor = pixelA | pixelR | pixelG | pixelB;
                rgbaArr[(currentFrameHeight - 1 - i) * currentFrameWidth + j] = pixelColor;
            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(rgbaArr, currentFrameWidth, currentFrameHeight,
                Bitmap.Config.ARGB_8888);
        File f = new File(fileName);
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads whichever framebuffer is bound, which is the encoder framebuffer when called from
     * onDrawFrame. A 480x640 profile needs a direct buffer of 480 * 640 * 4 = 1,228,800 bytes.
     */
    private void doFrameCaptureIfNeeded(int currentFrameWidth, int currentFrameHeight) {
        if (!mCaptureCurrentFrame) {
            return;
        }

        ByteBuffer rgbaBuf = ByteBuffer.allocateDirect(currentFrameWidth * currentFrameHeight * 4);
        GLES20.glReadPixels(0, 0, currentFrameWidth, currentFrameHeight, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, rgbaBuf);
        rgbaBuf.rewind();

        int pixelColor;
        int pixelA;
        int pixelR;
        int pixelG;
        int pixelB;

        int[] rgbaArr = new int[currentFrameWidth * currentFrameHeight];
        for (int i = 0; i < currentFrameHeight; i++) {
            for (int j = 0; j < currentFrameWidth; j++) {
                pixelR = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4);
                pixelG = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 1);
                pixelB = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 2);
                pixelA = rgbaBuf.get(i * 4 * currentFrameWidth + j * 4 + 3);
                // Bytes R=0x10, G=0x20, B=0x30 and A=0xFF pack to 0xFF102030 in ARGB; masking with
                // 0xff undoes Java's signed bytes.
                pixelA = ((pixelA & 0xff) << 24);
                pixelR = ((pixelR & 0xff) << 16);
                pixelG = ((pixelG & 0xff) << 8);
                pixelB = (pixelB & 0xff);
                pixelColor = pixelA | pixelR | pixelG | pixelB;
                // GL rows start at the bottom, so row i goes to row height-1-i to give a top-down
                // bitmap.
                rgbaArr[(currentFrameHeight - 1 - i) * currentFrameWidth + j] = pixelColor;
            }
        }
        Bitmap resultBitmap = Bitmap.createBitmap(rgbaArr, currentFrameWidth, currentFrameHeight,
                Bitmap.Config.ARGB_8888);
        mGLView.onFrameCaptureFinished(resultBitmap);
        // Cleared after the callback so only one frame is captured per request.
        mCaptureCurrentFrame = false;
    }

    /**
     * Centre-crops the camera in texture space to the profile aspect. For example, camera 1280x720
     * (ratio 1.778) and profile 480x640 (0.75) scale x by 0.75/1.778 = 0.422 around 0.5, keeping
     * the middle 42% of the width. Equal ratios leave the matrix unchanged.
     */
    private void setInputCrop(float[] stMatrix) {
        float srcWidth = mIncomingWidth;
        float srcHeight = mIncomingHeight;
        float dstWidth = mProfileWidth;
        float dstHeight = mProfileHeight;
        float srcRatio = srcWidth / srcHeight;
        float dstRatio = dstWidth / dstHeight;
        if (srcRatio != dstRatio) {
            if (srcRatio < dstRatio) {
                Matrix.translateM(stMatrix, 0, 0f, 0.5f, 0f);
                Matrix.scaleM(stMatrix, 0, 1f, srcRatio / dstRatio, 1f);
                Matrix.translateM(stMatrix, 0, 0f, -0.5f, 0f);
            } else {
                Matrix.translateM(stMatrix, 0, 0.5f, 0f, 0f);
                Matrix.scaleM(stMatrix, 0, dstRatio / srcRatio, 1f, 1f);
                Matrix.translateM(stMatrix, 0, -0.5f, 0f, 0f);
            }
        }
    }

    private void setDisplayMargin() {
        Log.i(TAG, String.format("setDisplayMargin %d x %d %d x %d, rotate %d",
                mProfileWidth, mProfileHeight, mSurfaceWidth, mSurfaceHeight, mDisplayRotation));

        float videoRatio = (float) mProfileWidth / mProfileHeight;
        if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
            videoRatio = 1 / videoRatio;
        }

        float displayRatio = (float) mSurfaceWidth / mSurfaceHeight;
        float ratio = videoRatio / displayRatio;

        if (videoRatio < displayRatio) {
            float half = (1f - ratio) / 2;
            mDisplayRect.setMargin(0f, 0f, half, half);
        } else {
            float half = (1f - 1f / ratio) / 2;
            mDisplayRect.setMargin(half, half, 0f, 0f);
        }
    }

    /**
     * Fits the profile to the surface by a negative margin on one side. For example, profile
     * 480x640 (0.75) at rotation 0 on a 1080x1920 surface (0.5625) gives -(0.75/0.5625 - 1) =
     * -0.333 in the third slot. Equal ratios leave the existing margins as they were.
     */
    private void setDisplayCrop() {
        float videoRatio = (float) mProfileWidth / mProfileHeight;

        if ((mDisplayRotation == 90) || (mDisplayRotation == 270)) {
            videoRatio = 1 / videoRatio;
        }
        float displayRatio = (float) mSurfaceWidth / mSurfaceHeight;

        if (videoRatio < displayRatio) {
            float diff = -(displayRatio / videoRatio - 1.0f);
            mDisplayRect.setMargin(0f, diff, 0f, 0f);
        } else if (videoRatio > displayRatio) {
            float diff = -(videoRatio / displayRatio - 1.0f);
            mDisplayRect.setMargin(0f, 0f, diff, 0f);
        }
    }

    private void drawBox() {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(0, 0, 100, 100);
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    private void dumpFrame() {
        ByteBuffer out = ByteBuffer.allocate(mProfileWidth * mProfileHeight * 4);
        GLES20.glReadPixels(0, 0, mProfileWidth, mProfileHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
        GlUtil.dumpFrame(out, mProfileWidth * mProfileHeight * 4, "sdcard/frame.rgba");
    }

    /**
     * Clamps to 1..4, so 0.5 becomes 1 and 6 becomes 4; the value only affects drawing in live
     * mode.
     */
    public void setZoom(float zoom) {
        mZoomInOut = Math.max(1.0f, Math.min(4.0f, zoom));
    }

    public float getMaxZoomValue() {
        return MAX_ZOOM_VALUE;
    }

    private boolean needZoom() {
        return mIsVideoLive && mZoomInOut > 1.0f;
    }

    /**
     * Marks the hang-up before stopping, so the next onSurfaceCreated in live mode re-enables
     * recording and the following frame starts a new recording.
     */
    public void hangUpRecording() {
        setHangUpRecording(true);
        changeRecordingState(false);
    }

    private synchronized void setHangUpRecording(boolean hang) {
        mRecordingHangUp = hang;
    }

    private synchronized boolean isRecordingHangUp() {
        return mRecordingHangUp;
    }

    private int mPreviewTextureId;
    private boolean mRecordingEnabled;
    private int mRecordingStatus;
    private boolean mRecordingPaused;
    
    /**
     * For 90 and 270 the width and height are swapped, so 1920x1080 at 90 is stored as 1080x1920
     * for the preview program's texture size.
     */
    public void setInputVideoSize(int width, int height, int angle) {
        Log.d(TAG, "setInputVideoSize: " + width + "x" + height + " " + angle);
        mAngle = angle;
        if (angle == 90 || angle == 270) {
            mInVideoHeight = width;
            mInVideoWidth = height;
        } else {
            mInVideoWidth = width;
            mInVideoHeight = height;
        }

        mInVideoSizeUpdated = true;
    }

    /**
     * Calls mRecordStatusListener directly when add is true, so setOnRecordStatusListener must
     * have been called first. The logo bitmap is uploaded on the next preview frame.
     */
    public void addEndingAnimation(boolean add, Bitmap logo) {
        mAddEndingAnimation = add;
        if (add == true) {
            mRecordStatusListener.onStartEndingAnimation();
            mNotifyEndingAnimation = true;
            mEndingLogo = logo;
            mLogoTextureCreated = false;
            enterEndingAnimation = true;

            if (mEndingLogo != null) {


                // For a 360x640 logo: hScale 720/360 = 2, vScale 1280/640 = 2, hOffset
                // (720-360)/1440 = 0.25, and vOffset 0.5 + 640/1280 = 1.0.
                mHScaleParam = 720f / mEndingLogo.getWidth();
                mVScaleParam = 1280f / mEndingLogo.getHeight();

                mHOffset = (720f - mEndingLogo.getWidth()) / 1440f;
                mVOffset = 0.5f + (float)(mEndingLogo.getHeight()) / 1280f;

                Log.d(TAG, " mHScaleParam: " + mHScaleParam + " mVScaleParam: " + mVScaleParam + " mHOffset: " + mHOffset + " mVOffset: " + mVOffset);
            }

        }
    }

    public void setOnRecordStatusListener(IRecordStatusListener listener) {
        mRecordStatusListener = listener;
    }

    /**
     * Non-positive values are ignored. Integer division gives 30 fps as 33,333,333 ns, and the
     * current pacing window is kept, not restarted.
     */
    public void setFixedFps(int fps) {
        if (fps > 0) {
            mFixedFPS = fps;
            mTimePerFrame = 1000000000 / fps;
        }
    }

    public void setEndingAnimationTime(float time) {
        mEndingAnimationTime = time;
    }

    public void setEndingStayTime(float time) {
        mEndingStayTime = time;
    }

    /**
     * A value of 0 or less turns the evaluation off and counts as met on the next processed frame.
     */
    public void setImageQualityThreshold(float threshold) {
        mImageQualityThreshold = threshold;
    }

    /**
     * True once a measured quality has exceeded the threshold, or the threshold is not positive;
     * changeRecordingState(true) clears it.
     */
    public boolean isImageQualityMet() {
        return mIsQualityMet;
    }

}
